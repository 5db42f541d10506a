/*
 * Traces how DividaService turns paid debits into diário lines, one per kind of amount that has a
 * ficha. The mocked repository gives the debits in one batch, and each line is reduced to type,
 * revenue code and value for comparison.
 */
package br.com.zalleto.sfinge.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;

import br.com.zalleto.sfinge.dto.sia.Debito;
import br.com.zalleto.sfinge.dto.tce.tributario.DiarioGeralArrecadacaoV5DTO;
import br.com.zalleto.sfinge.repository.DividaRepository;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/**
 * The diário lines that one payment gives.
 */
class DividaServiceTest {

    /**
     * A payment of 100 principal, 3 interest, 2 fine and 8.5 correction, with both exercise and DA
     * fichas; ativaPar picks the set.
     */
    private static Debito.DebitoBuilder pagamento(String ativa) {
        return Debito.builder().ativaPar(ativa).anoDivida(2026).nossoNumero(1001002L).faixaNossoNumero(2).inscricao(346)
                .livroReferencia(2024).dataMovimento(LocalDate.of(2026, 1, 20))
                .pValor(new BigDecimal("100")).pJuros(new BigDecimal("3")).pMulta(new BigDecimal("2")).pCorrecao(new BigDecimal("8.5"))
                .fichaExercicioPrincipal("1112.50.01.00").fichaExercicioJuros("1112.50.04.00").fichaExercicioCorrecao("1112.50.02.00")
                .fichaDAPrincipal("1112.50.11.00").fichaDAJuros("1112.50.14.00").fichaDACorrecao("1112.50.12.00");
    }

    private List<DiarioGeralArrecadacaoV5DTO> linhas(Debito... debitos) {
        DividaRepository repository = mock(DividaRepository.class);
        doAnswer(chamada -> {
            // Argument 3 is the batch consumer, and all debits reach it in one call.
            chamada.<Consumer<List<Debito>>>getArgument(3).accept(List.of(debitos));
            return null;
        }).when(repository).streamDiarioGeralArrecadacao(anyInt(), anyInt(), anyInt(), any());
        List<DiarioGeralArrecadacaoV5DTO> linhas = new ArrayList<>();
        new DividaService(repository).processarDiarioArrecadacao(1, 2026, 1000, linhas::addAll);
        return linhas;
    }

    private static List<String> resumo(List<DiarioGeralArrecadacaoV5DTO> linhas) {
        return linhas.stream().map(l -> l.getTipoArrecadacao() + " " + l.getCodigoEspecificacaoReceita() + " " + l.getValorCreditoTributario()).toList();
    }

    @Test
    void principalJurosMultaECorrecao() {
        // Interest and fine share one type 03 line under the interest ficha (3 + 2 = 5.00);
        // 1112.50.01.00 appears as 11125001 and values carry two decimals.
        assertEquals(List.of("01 11125001 100.00", "03 11125004 5.00", "04 11125002 8.50"), resumo(linhas(pagamento("N").build())));
        // With ativaPar "S" the same amounts use the DA fichas, 11125011 and so on.
        assertEquals(List.of("01 11125011 100.00", "03 11125014 5.00", "04 11125012 8.50"), resumo(linhas(pagamento("S").build())));
        Debito soPrincipal = Debito.builder().ativaPar("N").anoDivida(2026).nossoNumero(1001002L).faixaNossoNumero(2)
                .dataMovimento(LocalDate.of(2026, 1, 20)).pValor(new BigDecimal("100")).fichaExercicioPrincipal("1112.50.01.00").build();
        // Amounts left unset give no line, so only the principal appears.
        assertEquals(List.of("01 11125001 100.00"), resumo(linhas(soPrincipal)));
    }

    @Test
    void fichaAusenteTiraSoASuaLinha() {
        assertEquals(List.of("03 11125004 5.00", "04 11125002 8.50"), resumo(linhas(pagamento("N").fichaExercicioPrincipal(null).build())));
        // With sia8 and a codigoParcela the exercise fichas give no line at all; a single ficha
        // then yields only the principal line, 100.00.
        assertEquals(List.of(), resumo(linhas(pagamento("N").sia8(true).codigoParcela(20012L).build())));
        assertEquals(List.of("01 11125001 100.00"), resumo(linhas(pagamento("N").sia8(true).codigoParcela(20012L).ficha("1112.50.01.00").build())));
    }
}
