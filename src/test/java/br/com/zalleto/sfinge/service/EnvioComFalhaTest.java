/*
 * Checks that a failure raised while one subject is read comes out of enviar as a ZalletoException
 * whose message still holds the cause's text. Each test makes one collaborator throw, leaves the
 * rest as Mockito mocks with default answers, and sets the package key in a shared SfingeHolder
 * before calling enviar.
 */
package br.com.zalleto.sfinge.service;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;

import br.com.zalleto.sfinge.client.NotasFiscaisClient;
import br.com.zalleto.sfinge.client.SfingeHolder;
import br.com.zalleto.sfinge.client.TributarioClient;
import br.com.zalleto.sfinge.config.TributarioProperties;
import br.com.zalleto.sfinge.dto.sia.Entidade;
import br.com.zalleto.sfinge.exception.ZalletoException;
import br.com.zalleto.sfinge.repository.GrSfingeLogRepository;
import br.com.zalleto.sfinge.repository.NotaFiscalRepository;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * A subject that fails while it is read or sent makes the whole send fail, after the others ran.
 */
class EnvioComFalhaTest {

    /**
     * A real holder, so the package keys set in the tests are kept for the service built with it.
     */
    private final SfingeHolder sfingeHolder = new SfingeHolder();

    @Test
    void tributario() {
        ContribuinteService contribuinteService = mock(ContribuinteService.class);
        // The contributor step throws; the imobiliário and dívida mocks do nothing.
        doThrow(new IllegalStateException("SIA fora do ar")).when(contribuinteService).processarContribuintes(anyInt(), anyInt(), anyInt(), any());
        sfingeHolder.setChavePacoteTributario("chave");
        TributarioService service = new TributarioService(sfingeHolder, mock(TributarioClient.class), contribuinteService,
                mock(ImobiliarioService.class), mock(DividaService.class), mock(SfingeService.class),
                mock(GrSfingeLogRepository.class), new TributarioProperties());
        // Neither field is set by the constructor, so they are filled by reflection: two sending
        // threads and a local base URL.
        ReflectionTestUtils.setField(service, "threadsEnvio", 2);
        ReflectionTestUtils.setField(service, "sfingeBaseUrl", "http://localhost");
        assertTrue(assertThrows(ZalletoException.class, () -> service.enviar(202601)).getMessage().contains("SIA fora do ar"));
    }

    @Test
    void notaFiscal() {
        NotaFiscalRepository repository = mock(NotaFiscalRepository.class);
        // Reading cancellations throws; the other repository calls, being unstubbed, do nothing.
        doThrow(new IllegalStateException("SIA fora do ar")).when(repository).streamCancelamentos(anyInt(), anyInt(), anyInt(), any());
        sfingeHolder.setChavePacoteNotaFiscal("chave");
        NotaFiscalService service = new NotaFiscalService(sfingeHolder, mock(NotasFiscaisClient.class), repository,
                mock(SfingeService.class), new Entidade());
        assertTrue(assertThrows(ZalletoException.class, () -> service.enviar(202601)).getMessage().contains("SIA fora do ar"));
    }
}
