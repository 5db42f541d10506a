package br.com.zalleto.sfinge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The jobs that read SIA, through the running program with the SIA 8 settings.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "sfinge.sia.version=sia8")
class Sia8JobsTest {

    @Autowired
    TestRestTemplate rest;

    @Test
    void entidade() {
        Map<?, ?> entidade = rest.getForObject("/geral/entidade", Map.class);
        assertEquals("PREFEITURA MUNICIPAL DE SANTA AURORA", entidade.get("nome"));
        assertEquals("88000000", entidade.get("cep"));
    }
}
