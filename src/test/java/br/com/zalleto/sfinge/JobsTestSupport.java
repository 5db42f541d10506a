/*
 * Gives the job tests the GrSfingeLog rows the program writes for one package key, and parses the
 * JSON it logged as sent for one record type.
 */
package br.com.zalleto.sfinge;

import br.com.zalleto.sfinge.model.GrSfingeLog;
import br.com.zalleto.sfinge.repository.GrSfingeLogRepository;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * Reads what the program logged for one package.
 */
abstract class JobsTestSupport {

    @Autowired
    TestRestTemplate rest;
    @Autowired
    GrSfingeLogRepository logRepository;
    @Autowired
    ObjectMapper objectMapper;

    /**
     * Reads the whole log table and filters it in memory. A null chave throws here, since equals
     * is called on it.
     */
    List<GrSfingeLog> logs(String chave) {
        return logRepository.findAll().stream().filter(l -> chave.equals(l.getChavePacoteLsg())).toList();
    }

    JsonNode enviado(String chave, String tipoRegistro) throws Exception {
        // Takes the first log of that record type. When none exists, orElseThrow fails the test
        // with NoSuchElementException.
        GrSfingeLog log = logs(chave).stream().filter(l -> tipoRegistro.equals(l.getTipoRegistroLsg())).findFirst().orElseThrow();
        return objectMapper.readTree(log.getJsonEnvioLsg());
    }
}
