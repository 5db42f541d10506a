/*
 * Feeds hand-built Feign responses to FeignErrorDecoder and checks the exception chosen for each
 * status. A 400 or 422 becomes a ZalletoException with that status, a 401 one with a fixed
 * message, and a 404 a NotFoundException. Any other status gives a 500 ZalletoException when there
 * is a body, and Feign's own exception when there is none.
 */
package br.com.zalleto.sfinge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sfinge.exception.NotFoundException;
import br.com.zalleto.sfinge.exception.ZalletoException;

import feign.FeignException;
import feign.Request;
import feign.Response;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

class FeignErrorDecoderTest {

    /**
     * Method key in Feign's configKey form. The decoder puts it into the message when the body is
     * empty.
     */
    private static final String METODO = "TributarioClient#iniciarEnvio(URI,Integer,String)";
    private final FeignErrorDecoder decoder = new FeignErrorDecoder(new SfingeHolder());

    private Exception decode(int status, String body) {
        // Feign needs a request on every response it builds; its method and URL play no part in
        // the decoding here.
        Request request = Request.create(Request.HttpMethod.GET, "http://localhost/x", Map.of(), null, StandardCharsets.UTF_8, null);
        Response.Builder response = Response.builder().status(status).reason("Motivo").request(request).headers(Map.of());
        // Leaving the body unset gives a response with no body at all, the case in which the
        // decoder falls back on the reason phrase.
        if (body != null) {
            response.body(body, StandardCharsets.UTF_8);
        }
        return decoder.decode(METODO, response.build());
    }

    @Test
    void badRequestKeepsServerMessageAndErros() {
        ZalletoException comCorpo = (ZalletoException) decode(400, "{\"mensagem\":\"anoMes inválido\",\"erros\":[{\"mensagem\":\"use yyyyMM\"}]}");
        assertEquals(HttpStatus.BAD_REQUEST, comCorpo.getStatus());
        // Both the top-level mensagem and the one nested in erros end up in the message, and erros
        // stays readable as a list.
        assertTrue(comCorpo.getMessage().contains("anoMes inválido") && comCorpo.getMessage().contains("use yyyyMM"));
        assertEquals("use yyyyMM", comCorpo.getErros().get(0).getMensagem());

        ZalletoException semCorpo = (ZalletoException) decode(400, null);
        // With no body the message is built from the status, the method key and the reason.
        assertEquals("Erro HTTP 400 em " + METODO + ": Motivo", semCorpo.getMessage());
        assertNull(semCorpo.getErros());
    }

    @Test
    void statusesMapToTheirExceptions() {
        ZalletoException naoAutorizado = (ZalletoException) decode(401, "{\"mensagem\":\"senha errada\"}");
        assertEquals(HttpStatus.UNAUTHORIZED, naoAutorizado.getStatus());
        // Whatever the body says, a 401 always gets this fixed message.
        assertEquals("Recurso não autorizado", naoAutorizado.getMessage());

        assertTrue(assertInstanceOf(NotFoundException.class, decode(404, "{\"mensagem\":\"Lote 7\"}")).getMessage().contains("Lote 7"));

        ZalletoException naoProcessavel = (ZalletoException) decode(422, "{\"mensagem\":\"inválido\"}");
        assertEquals(HttpStatus.UNPROCESSABLE_ENTITY, naoProcessavel.getStatus());

        ZalletoException outro = (ZalletoException) decode(503, "{\"mensagem\":\"fora do ar\"}");
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, outro.getStatus());
        // For other statuses the body's mensagem is kept under a 500. With no body, the next check
        // gets Feign's own exception back.
        assertEquals("fora do ar", outro.getMessage());
        assertInstanceOf(FeignException.class, decode(503, null));
    }
}
