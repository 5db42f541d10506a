/*
 * Checks which properties ImobiliarioService.processarImoveis sends and how it fills type and CEP.
 * The mocked repository gives five properties in one batch through the consumer at argument 2, and
 * the service gets an Entidade whose CEP it falls back on.
 */
package br.com.zalleto.sfinge.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;

import br.com.zalleto.sfinge.dto.sia.Entidade;
import br.com.zalleto.sfinge.dto.sia.Imovel;
import br.com.zalleto.sfinge.dto.tce.tributario.CadastroImobiliarioV5DTO;
import br.com.zalleto.sfinge.repository.ImobiliarioRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class ImobiliarioServiceTest {

    /**
     * Venal value and built area may be null; land area is always given.
     */
    private static Imovel imovel(String cadastro, String valorVenal, String areaTerritorial, String areaEdificada, String cep) {
        return Imovel.builder().cadastro(cadastro).cep(cep)
                .valorVenal(valorVenal == null ? null : new BigDecimal(valorVenal))
                .areaTerritorial(new BigDecimal(areaTerritorial))
                .areaEdificada(areaEdificada == null ? null : new BigDecimal(areaEdificada))
                .build();
    }

    @Test
    void soImovelComValorEAreaVai() {
        ImobiliarioRepository repository = mock(ImobiliarioRepository.class);
        doAnswer(chamada -> {
            // 3 has a zero venal value, 4 none, and 5 zero land area; all three are dropped.
            chamada.<Consumer<List<Imovel>>>getArgument(2).accept(List.of(
                    imovel("1", "185000", "300", "85.5", "88000-100"),
                    imovel("2", "60000", "450", null, " "),
                    imovel("3", "0.00", "200", "0", "88000-120"),
                    imovel("4", null, "200", "0", "88000-120"),
                    imovel("5", "90000", "0", "60", "88000-130")));
            return null;
        }).when(repository).streamImoveis(anyInt(), anyInt(), any());

        List<CadastroImobiliarioV5DTO> enviados = new ArrayList<>();
        new ImobiliarioService(repository, Entidade.builder().cep("88.000-000").build()).processarImoveis(1, 2026, 1000, enviados::addAll);

        assertEquals(List.of("1", "2"), enviados.stream().map(CadastroImobiliarioV5DTO::getNumeroInscricaoImobiliaria).toList());
        // A built area of 85.5 gives type "03"; no built area gives "01".
        assertEquals(List.of("03", "01"), enviados.stream().map(CadastroImobiliarioV5DTO::getTipoImovel).toList());
        // CEP keeps digits only: 88000-100 becomes 88000100, and the blank CEP of 2 takes the
        // entidade's 88.000-000 as 88000000.
        assertEquals(List.of("88000100", "88000000"), enviados.stream().map(CadastroImobiliarioV5DTO::getCepImovel).toList());
    }
}
