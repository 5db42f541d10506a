package br.com.zalleto.sfinge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sfinge.config.TributarioProperties;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The jobs through the running program with the SIA 7 settings (stubs/up.sh must have run).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class Sia7JobsTest {

    @Autowired
    TestRestTemplate rest;

    @Test
    void entidade() {
        Map<?, ?> entidade = rest.getForObject("/geral/entidade", Map.class);
        assertEquals("PREFEITURA MUNICIPAL DE SANTA AURORA", entidade.get("nome"));
        assertEquals("46634101000115", entidade.get("cnpj"));
        assertEquals("88000-000", entidade.get("cep"));
        assertEquals("4216602", entidade.get("ibge"));
    }

    @Test
    void logs() {
        Map<?, ?> page = rest.getForObject("/logs?referencia=190001&assunto=DIARIO_ARRECADACAO&page=0&size=5", Map.class);
        assertEquals(5, page.get("size"));
        assertTrue((Boolean) page.get("empty"));
        assertEquals(400, rest.getForEntity("/logs", String.class).getStatusCode().value());
    }

    @Test
    void config() {
        TributarioProperties config = rest.getForObject("/tributario/config", TributarioProperties.class);
        assertTrue(config.isEnviarContribuintes() && config.isEnviarSituacaoExecucoes());
        config.setEnviarDiario(false);
        rest.postForEntity("/tributario/config", config, Void.class);
        assertFalse(rest.getForObject("/tributario/config", TributarioProperties.class).isEnviarDiario());
        config.setEnviarDiario(true);
        rest.postForEntity("/tributario/config", config, Void.class);
    }
}
