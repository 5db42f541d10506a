/*
 * Starts the whole program on a random port with the sfinge.senha property overridden. It checks
 * that starting a tributário package with that password ends in a 401, and that the body carries
 * the decoder's fixed message rather than the server's text.
 */
package br.com.zalleto.sfinge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

/**
 * A password that e-Sfinge refuses reaches the caller as its 401.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "sfinge.senha=errada")
class AutenticacaoRecusadaTest {

    @Autowired
    TestRestTemplate rest;

    @Test
    void iniciarEnvioComSenhaErrada() {
        ResponseEntity<Map> resposta = rest.getForEntity("/tributario/iniciarEnvio/202601", Map.class);
        assertEquals(401, resposta.getStatusCode().value());
        assertEquals("Recurso não autorizado", resposta.getBody().get("mensagem"));
    }
}
