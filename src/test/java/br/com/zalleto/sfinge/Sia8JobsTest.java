/*
 * Runs the same jobs with sfinge.sia.version set to sia8 and checks where the output differs from
 * SIA 7: the CEP as bare digits, other counts per record type, and codes and numbers built from
 * SIA 8 fields. Each test starts, sends and finalises its own package, so neither test relies on
 * the other.
 */
package br.com.zalleto.sfinge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sfinge.model.GrSfingeLog;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The jobs that read SIA, through the running program with the SIA 8 settings.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "sfinge.sia.version=sia8")
class Sia8JobsTest extends JobsTestSupport {

    @Test
    void entidade() {
        Map<?, ?> entidade = rest.getForObject("/geral/entidade", Map.class);
        assertEquals("PREFEITURA MUNICIPAL DE SANTA AURORA", entidade.get("nome"));
        // Under SIA 8 the CEP comes as plain digits, where Sia7JobsTest expects 88000-000.
        assertEquals("88000000", entidade.get("cep"));
    }

    @Test
    void tributarioEnviar() throws Exception {
        String chave = (String) rest.getForObject("/tributario/iniciarEnvio/202601", Map.class).get("chavePacote");
        assertEquals(200, rest.postForEntity("/tributario/enviar/202601", null, Void.class).getStatusCode().value());
        // Sums the quantities per record type, as Sia7JobsTest does, but without checking each
        // log's HTTP status.
        Map<String, Integer> quantidades = logs(chave).stream()
                .collect(Collectors.toMap(GrSfingeLog::getTipoRegistroLsg, GrSfingeLog::getQuantidadeLsg, Integer::sum));
        // The same fourteen record types, now with the SIA 8 counts.
        assertEquals(Map.ofEntries(Map.entry("CONTRIBUINTES", 4), Map.entry("IMOVEIS", 2), Map.entry("PROPRIETARIOS", 4),
                Map.entry("CDA", 3), Map.entry("BAIXAS", 2), Map.entry("PARCELAMENTOS", 2), Map.entry("PROTESTOS", 2),
                Map.entry("EXECUCOES", 2), Map.entry("LANCAMENTOS_ATUAIS", 5), Map.entry("LANCAMENTOS_ANTERIORES", 2), Map.entry("DIARIO", 4),
                Map.entry("SITUACAO_PARCELAMENTOS", 2), Map.entry("SITUACAO_PROTESTOS", 2),
                Map.entry("SITUACAO_EXECUCOES", 2)), quantidades);

        // Follows the SIA 8 layout DebitoTest checks, in which parcel code 19001 and inscrição 445
        // give 0000190010000445.
        assertEquals("0000190010000445", enviado(chave, "CDA").at("/certidaoDividaAtiva/0/codigoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva").asText());
        assertEquals("0000200110000000", enviado(chave, "LANCAMENTOS_ATUAIS").at("/lancamentosCreditosTributarios/0/codigoLancamentoCreditoTributario").asText());
        // Under SIA 8 the protest number is the process number and its year.
        assertEquals("91/2026", enviado(chave, "PROTESTOS").at("/cobrancaDividaAtiva/0/numeroAnoTipoCobranca").asText());
        // The CENPROT number is the response date written as yyyyMMdd, followed directly by the
        // protocol.
        assertEquals("20260116PRT-2026-0042", enviado(chave, "SITUACAO_PROTESTOS").at("/situacaoTipocobrancaDividaAtiva/0/numeroProtestoExtrajudicialOuExecucaoFiscal").asText());
        // This baixa belongs to a debt not in dívida ativa. It sends 180.00 and an explicit JSON
        // null for the dívida ativa code.
        JsonNode baixaNaoInscrita = enviado(chave, "BAIXAS").at("/baixasCreditosTributarios/0");
        assertEquals("180.00", baixaNaoInscrita.get("valorOperacaoBaixa").asText());
        assertTrue(baixaNaoInscrita.get("codigoLancamentoCreditoTributarioDividaAtiva").isNull());
        assertEquals("11125011", enviado(chave, "DIARIO").at("/diarioGeralArrecadacao/2/codigoEspecificacaoReceita").asText());
        assertEquals("2018-04-01", enviado(chave, "PROPRIETARIOS").at("/cadastrosPropriedadesImobiliarias/1/dataAlteracaoTitularidade").asText());

        // Finalising comes last and returns the package key.
        assertEquals(chave, rest.postForObject("/tributario/finalizar/202601", null, Map.class).get("codigoRegistroInformacao"));
    }

    @Test
    void notaFiscalEnviar() throws Exception {
        String chave = (String) rest.getForObject("/notafiscal/iniciarEnvio/202601", Map.class).get("chavePacote");
        rest.postForEntity("/notafiscal/enviar/202601", null, Void.class);
        JsonNode notas = enviado(chave, "NOTAS_FISCAIS").get("notasFicaisServico");
        // SIA 8 numbers the notes 201, 202 and 204 but keeps the 2, 3 and 1 item counts.
        assertEquals(List.of(201, 202, 204), notas.findValues("numeroNFSe").stream().map(JsonNode::asInt).toList());
        assertEquals(List.of(2, 3, 1), notas.findValues("itensNotaFicalServico").stream().map(JsonNode::size).toList());
        JsonNode cancelamentos = enviado(chave, "NOTAS_FISCAIS_CANCELADAS").get("cancelamentoNotasFicaisServico");
        assertEquals("204", cancelamentos.at("/0/notaFiscalServicoSubstitutiva/0/numeroNFSeSubstitutiva").asText());
        assertTrue(cancelamentos.get(1).get("notaFiscalServicoSubstitutiva").isNull());
        assertEquals("0", cancelamentos.at("/1/serieNFSe").asText());
        assertEquals(chave, rest.postForObject("/notafiscal/finalizar/202601", null, Map.class).get("codigoRegistroInformacao"));
    }
}
