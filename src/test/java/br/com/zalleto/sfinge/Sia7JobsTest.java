/*
 * Drives the running program over HTTP with the default SIA 7 settings, then checks what it stored
 * in the control and log tables and what JSON it sent. Tests tagged with Order share state through
 * the static package keys, and each package is started, sent, queried, validated, partly discarded
 * and finalised in that order: tributário from 10 to 15 and NFS-e from 20 to 23. Orders 1 and 2
 * adjust the configuration and send a 2025 package first. Untagged tests get JUnit's default
 * order, so they run after every tagged one.
 */
package br.com.zalleto.sfinge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalleto.sfinge.client.SfingeHolder;
import br.com.zalleto.sfinge.config.TributarioProperties;
import br.com.zalleto.sfinge.dto.sia.NotaFiscal;
import br.com.zalleto.sfinge.dto.tce.autenticacao.TokenDTO;
import br.com.zalleto.sfinge.model.GrSfingeLog;
import br.com.zalleto.sfinge.repository.GrSfingeControleRepository;
import br.com.zalleto.sfinge.repository.NotaFiscalRepository;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.ResponseEntity;

/**
 * The jobs through the running program with the SIA 7 settings, against the stand-ins that
 * stubs/up.sh brings up. The tributário and NFS-e tests run in package order.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class Sia7JobsTest extends JobsTestSupport {

    /**
     * Static so each key survives between methods, because JUnit makes a new instance per test
     * method by default. The iniciarEnvio tests set them and every later ordered test of that
     * package reads them.
     */
    static String chaveTributario;
    static String chaveNotaFiscal;

    @Autowired
    GrSfingeControleRepository controleRepository;
    @Autowired
    NotaFiscalRepository notaFiscalRepository;
    @Autowired
    SfingeHolder sfingeHolder;

    /**
     * Starts a package for the reference and checks that a control row with the returned key and
     * that same reference was saved. Only then does it hand the key to the caller.
     */
    String iniciar(String pacote, int referencia) {
        String chave = (String) rest.getForObject("/" + pacote + "/iniciarEnvio/" + referencia, Map.class).get("chavePacote");
        assertTrue(controleRepository.findAll().stream().anyMatch(c -> chave.equals(c.getChavePacote()) && c.getReferencia() == referencia));
        return chave;
    }

    @Test
    void entidade() {
        // Under SIA 7 the CNPJ comes as bare digits but the CEP keeps its hyphen; Sia8JobsTest
        // expects 88000000 instead.
        Map<?, ?> entidade = rest.getForObject("/geral/entidade", Map.class);
        assertEquals("PREFEITURA MUNICIPAL DE SANTA AURORA", entidade.get("nome"));
        assertEquals("46634101000115", entidade.get("cnpj"));
        assertEquals("88000-000", entidade.get("cep"));
        assertEquals("4216602", entidade.get("ibge"));
    }

    @Test
    void logs() {
        // A reference no package uses yields an empty page that still echoes the requested size of
        // 5. Calling without parameters is rejected with 400.
        Map<?, ?> page = rest.getForObject("/logs?referencia=190001&assunto=DIARIO_ARRECADACAO&page=0&size=5", Map.class);
        assertEquals(5, page.get("size"));
        assertTrue((Boolean) page.get("empty"));
        assertEquals(400, rest.getForEntity("/logs", String.class).getStatusCode().value());
    }

    @Test
    @Order(1)
    void config() {
        // Reads the live flags and expects two of them on. It then turns the diary off and checks
        // the change was kept, and switches it back on so the later ordered tests send the diary.
        TributarioProperties config = rest.getForObject("/tributario/config", TributarioProperties.class);
        assertTrue(config.isEnviarContribuintes() && config.isEnviarSituacaoExecucoes());
        config.setEnviarDiario(false);
        rest.postForEntity("/tributario/config", config, Void.class);
        assertFalse(rest.getForObject("/tributario/config", TributarioProperties.class).isEnviarDiario());
        config.setEnviarDiario(true);
        rest.postForEntity("/tributario/config", config, Void.class);
    }

    /**
     * A package of 2025 goes to the base path, and its lot is found through the fallback after
     * /v2 answers 404. Only the subject left on is sent.
     */
    @Test
    @Order(2)
    void pacoteAnteriorA2026SoComOAssuntoLigado() {
        String chave = iniciar("tributario", 202512);
        // Converts a default TributarioProperties into a map of its flag names and sets every flag
        // to false except enviarContribuintes. The cast assumes all its properties are booleans.
        Map<String, Boolean> soContribuintes = objectMapper.convertValue(new TributarioProperties(), Map.class);
        soContribuintes.replaceAll((flag, valor) -> flag.equals("enviarContribuintes"));
        rest.postForEntity("/tributario/config", soContribuintes, Void.class);
        rest.postForEntity("/tributario/enviar/202512", null, Void.class);
        // Restores the default flags before the 202601 package runs; the count check later expects
        // every record type sent.
        rest.postForEntity("/tributario/config", new TributarioProperties(), Void.class);

        List<GrSfingeLog> logs = logs(chave);
        // Only CONTRIBUINTES was logged, proving the flags switched off every other subject.
        assertEquals(List.of("CONTRIBUINTES"), logs.stream().map(GrSfingeLog::getTipoRegistroLsg).toList());
        Map<?, ?> lote = rest.getForObject("/tributario/consultarPorNumeroLote/" + logs.get(0).getNumeroLoteLsg(), Map.class);
        assertEquals("PROCESSADO_SUCESSO", lote.get("situacao"));
    }

    @Test
    @Order(10)
    void tributarioIniciarEnvio() {
        chaveTributario = iniciar("tributario", 202601);
    }

    @Test
    @Order(11)
    void tributarioEnviar() throws Exception {
        assertEquals(200, rest.postForEntity("/tributario/enviar/202601", null, Void.class).getStatusCode().value());
        // Sums the quantity of the logs per record type, merging record types that went out in
        // more than one lot. The peek asserts HTTP 200 on every log, and it runs because collect
        // consumes the stream.
        Map<String, Integer> quantidades = logs(chaveTributario).stream()
                .peek(l -> assertEquals(200, l.getHttpStatusLsg()))
                .collect(Collectors.toMap(GrSfingeLog::getTipoRegistroLsg, GrSfingeLog::getQuantidadeLsg, Integer::sum));
        // Fourteen record types with their SIA 7 counts. Map equality also fails if any record
        // type outside this list was logged.
        assertEquals(Map.ofEntries(Map.entry("CONTRIBUINTES", 3), Map.entry("IMOVEIS", 2), Map.entry("PROPRIETARIOS", 4),
                Map.entry("CDA", 3), Map.entry("BAIXAS", 1), Map.entry("PARCELAMENTOS", 2), Map.entry("PROTESTOS", 2),
                Map.entry("EXECUCOES", 1), Map.entry("LANCAMENTOS_ATUAIS", 6), Map.entry("LANCAMENTOS_ANTERIORES", 2),
                Map.entry("DIARIO", 6), Map.entry("SITUACAO_PARCELAMENTOS", 2), Map.entry("SITUACAO_PROTESTOS", 2),
                Map.entry("SITUACAO_EXECUCOES", 1)), quantidades);

        // The third contributor's document number goes out as the text "0".
        assertEquals("0", enviado(chaveTributario, "CONTRIBUINTES").at("/cadastrosContribuintes/2/numeroDocumentoContribuinte").asText());
        JsonNode lancamentos = enviado(chaveTributario, "LANCAMENTOS_ATUAIS").get("lancamentosCreditosTributarios");
        // Credit types go as two-digit codes, here 01 for the first lançamento and 05 for the
        // third.
        assertEquals("01", lancamentos.get(0).get("tipoCredito").asText());
        assertEquals("05", lancamentos.get(2).get("tipoCredito").asText());
        JsonNode anterior = enviado(chaveTributario, "LANCAMENTOS_ANTERIORES").at("/lancamentosCreditosTributarios/1");
        // The lançamento code has the same 16-digit layout that DebitoTest builds and ends in
        // inscrição 345.
        assertEquals("0090000120000345", anterior.get("codigoLancamentoCreditoTributario").asText());
        assertEquals("202403", anterior.get("anoMesCompetencia").asText());
        // Competência goes as yyyyMM, and money as plain text with two places, the form
        // Utils.formatarValor gives.
        assertEquals("180.00", anterior.get("valorLancamentoCreditoTributario").asText());
        assertEquals("5.00", enviado(chaveTributario, "DIARIO").at("/diarioGeralArrecadacao/3/valorCreditoTributario").asText());
        // findValuesAsText collects numeroAnoTipoCobranca from every diary entry, so one entry
        // with 15 is enough.
        assertTrue(enviado(chaveTributario, "DIARIO").findValuesAsText("numeroAnoTipoCobranca").contains("15"));
        // Dates go in ISO yyyy-MM-dd form.
        assertEquals("2026-01-15", enviado(chaveTributario, "PROTESTOS").at("/cobrancaDividaAtiva/1/dataCobranca").asText());
        assertEquals("CANCELADO", enviado(chaveTributario, "SITUACAO_PARCELAMENTOS").at("/situacaoTipocobrancaDividaAtiva/1/descricaoSituacao").asText());
    }

    @Test
    @Order(12)
    void tributarioConsultarPorNumeroLote() {
        Long numeroLote = logs(chaveTributario).get(0).getNumeroLoteLsg();
        Map<?, ?> lote = rest.getForObject("/tributario/consultarPorNumeroLote/" + numeroLote, Map.class);
        // Jackson reads this small JSON number into the Map as an Integer, hence intValue for the
        // comparison.
        assertEquals(numeroLote.intValue(), lote.get("numeroLote"));
        // An unknown lot becomes a 404 from e-Sfinge, which reaches the caller through
        // RestExceptionHandler with the lot number in its message.
        ResponseEntity<Map> desconhecido = rest.getForEntity("/tributario/consultarPorNumeroLote/999999", Map.class);
        assertEquals(404, desconhecido.getStatusCode().value());
        assertTrue(desconhecido.getBody().get("mensagem").toString().contains("Lote 999999"));
    }

    @Test
    @Order(13)
    void tributarioValidarLotes() {
        rest.postForEntity("/tributario/validar-lotes/202601", null, Void.class);
        // Validation must move every log of the package to processed successfully, not only the
        // first one.
        assertTrue(logs(chaveTributario).stream().allMatch(l -> "PROCESSADO_SUCESSO".equals(l.getSituacaoLoteLsg())));
    }

    @Test
    @Order(14)
    void tributarioDescartar() {
        rest.postForEntity("/tributario/descartar/202601/CADASTRO_CONTRIBUINTE", null, Void.class);
        // Discarding one subject marks only that subject's logs with S; every other log of the
        // package stays N.
        logs(chaveTributario).forEach(l -> assertEquals("CADASTRO_CONTRIBUINTE".equals(l.getAssuntoLsg()) ? "S" : "N", l.getDescartadoLsg()));
    }

    @Test
    @Order(15)
    void tributarioFinalizar() {
        ResponseEntity<Map> resposta = rest.postForEntity("/tributario/finalizar/202601", null, Map.class);
        assertEquals(200, resposta.getStatusCode().value());
        // Finalising answers with the package key as codigoRegistroInformacao and stamps an end
        // date on the control row.
        assertEquals(chaveTributario, resposta.getBody().get("codigoRegistroInformacao"));
        assertNotNull(controleRepository.findByChavePacote(chaveTributario).orElseThrow().getDataFim());
    }

    @Test
    @Order(20)
    void notaFiscalIniciarEnvio() {
        chaveNotaFiscal = iniciar("notafiscal", 202601);
    }

    @Test
    @Order(21)
    void notaFiscalEnviar() throws Exception {
        rest.postForEntity("/notafiscal/enviar/202601", null, Void.class);
        // The field names must match the sent JSON exactly as written here.
        JsonNode notas = enviado(chaveNotaFiscal, "NOTAS_FISCAIS").get("notasFicaisServico");
        // Notes 101, 102 and 104 carry 2, 3 and 1 items, the same counts
        // notasAgrupadasAtravesDosLotes reads from the repository.
        assertEquals(List.of(101, 102, 104), notas.findValues("numeroNFSe").stream().map(JsonNode::asInt).toList());
        assertEquals(List.of(2, 3, 1), notas.findValues("itensNotaFicalServico").stream().map(JsonNode::size).toList());
        // Items are numbered from 1 within each note.
        assertEquals(List.of("1", "2", "3"), notas.get(1).get("itensNotaFicalServico").findValuesAsText("sequencial"));
        JsonNode cancelamentos = enviado(chaveNotaFiscal, "NOTAS_FISCAIS_CANCELADAS").get("cancelamentoNotasFicaisServico");
        // The first cancellation names 104 as its substitute. The second has no substitute and
        // goes with cancellation type 1 and series 0.
        assertEquals("104", cancelamentos.at("/0/notaFiscalServicoSubstitutiva/0/numeroNFSeSubstitutiva").asText());
        assertEquals("1", cancelamentos.at("/1/tipoCancelamento").asText());
        assertEquals("0", cancelamentos.at("/1/serieNFSe").asText());
        // isNull holds only for an explicit JSON null. An absent field would make get return null
        // and throw here.
        assertTrue(cancelamentos.get(1).get("notaFiscalServicoSubstitutiva").isNull());
    }

    @Test
    @Order(22)
    void notaFiscalConsultarPorNumeroLote() {
        Long numeroLote = logs(chaveNotaFiscal).get(0).getNumeroLoteLsg();
        assertEquals("PROCESSADO_SUCESSO", rest.getForObject("/notafiscal/consultarPorNumeroLote/" + numeroLote, Map.class).get("situacao"));
        assertEquals(404, rest.getForEntity("/notafiscal/consultarPorNumeroLote/999999", Map.class).getStatusCode().value());
    }

    @Test
    @Order(23)
    void notaFiscalFinalizar() {
        ResponseEntity<Map> resposta = rest.postForEntity("/notafiscal/finalizar/202601", null, Map.class);
        assertEquals(chaveNotaFiscal, resposta.getBody().get("codigoRegistroInformacao"));
        assertNotNull(controleRepository.findByChavePacote(chaveNotaFiscal).orElseThrow().getDataFim());
    }

    /**
     * A token that e-Sfinge no longer accepts is dropped on its 401, and the next call logs in
     * again.
     */
    @Test
    void tokenRecusadoLevaANovoLogin() {
        // Plants a token the server refuses. The first call gets the 401 and the token is dropped,
        // so the second call logs in again and reaches the usual 404 for an unknown lot.
        sfingeHolder.setToken(TokenDTO.builder().chave("vencido").build());
        assertEquals(401, rest.getForEntity("/notafiscal/consultarPorNumeroLote/999999", Map.class).getStatusCode().value());
        assertEquals(404, rest.getForEntity("/notafiscal/consultarPorNumeroLote/999999", Map.class).getStatusCode().value());
    }

    /**
     * The item rows of a note stay together when a batch boundary falls between notes.
     */
    @Test
    void notasAgrupadasAtravesDosLotes() {
        List<List<NotaFiscal>> lotes = new ArrayList<>();
        // The repository hands each batch of notes to lotes::add as a list.
        notaFiscalRepository.streamNotas(1, 2026, 2, lotes::add);
        // Three notes split into batches of 2 and 1, yet each note keeps all of its 2, 3 and 1
        // item rows, so no note is split across batches.
        assertEquals(List.of(2, 1), lotes.stream().map(List::size).toList());
        assertEquals(List.of(2, 3, 1), lotes.stream().flatMap(List::stream).map(n -> n.getItensNotaFiscal().size()).toList());
    }
}
