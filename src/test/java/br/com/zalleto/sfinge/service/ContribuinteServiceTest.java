/*
 * Tests which contributors ContribuinteService sends and whether it asks its source for all of
 * them or only the changed ones. The source given to the service is a lambda that records that
 * flag and delivers every listed contributor in one batch, and the built DTOs are collected in a
 * list.
 */
package br.com.zalleto.sfinge.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.zalleto.sfinge.dto.sia.Contribuinte;
import br.com.zalleto.sfinge.dto.tce.tributario.CadastroContribuinteV5DTO;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ContribuinteServiceTest {

    /**
     * First argument of each source call, in call order, so three runs in one test leave three
     * entries.
     */
    private final List<Boolean> somenteAlterados = new ArrayList<>();

    private List<CadastroContribuinteV5DTO> processar(int mes, int ano, Contribuinte... contribuintes) {
        List<CadastroContribuinteV5DTO> enviados = new ArrayList<>();
        // Month, year and batch size reach the lambda but are not used; the single batch is the
        // whole input.
        new ContribuinteService((alterados, m, a, tamanho, consumer) -> {
            somenteAlterados.add(alterados);
            consumer.accept(List.of(contribuintes));
        }).processarContribuintes(mes, ano, 1000, enviados::addAll);
        return enviados;
    }

    private static Contribuinte contribuinte(String cadastro, String documento, String estrangeiro) {
        return Contribuinte.builder().cadastro(cadastro).documento(documento).estrangeiro(estrangeiro).nome("N" + cadastro).build();
    }

    @Test
    void documentoDecideSeOContribuinteVai() {
        List<CadastroContribuinteV5DTO> enviados = processar(1, 2026,
                contribuinte("1", "52998224725", "N"),
                contribuinte("2", "11222333000181", "N"),
                contribuinte("3", "11222333000182", "N"),
                contribuinte("4", "12345678900", "N"),
                contribuinte("5", "52998224725", "S"),
                contribuinte("6", "123", "N"));
        // Contributor 3 differs from the kept 14-digit document only in its last digit and is
        // dropped, as is foreigner 5; 4 and 6 still go with document "0" and type "01", while the
        // 14-digit one is typed "02".
        assertEquals(List.of("1", "2", "4", "6"), enviados.stream().map(CadastroContribuinteV5DTO::getNumeroMatriculaContribuinte).toList());
        assertEquals(List.of("52998224725", "11222333000181", "0", "0"), enviados.stream().map(CadastroContribuinteV5DTO::getNumeroDocumentoContribuinte).toList());
        assertEquals(List.of("01", "02", "01", "01"), enviados.stream().map(CadastroContribuinteV5DTO::getTipoContribuinte).toList());
    }

    @Test
    void soJaneiroDe2026EnviaTodos() {
        processar(1, 2026);
        processar(2, 2026);
        processar(1, 2025);
        // Only January 2026 passes false; February 2026 and January 2025 pass true.
        assertEquals(List.of(false, true, true), somenteAlterados);
    }
}
