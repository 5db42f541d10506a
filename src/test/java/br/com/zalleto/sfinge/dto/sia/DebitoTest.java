/*
 * Checks the values Debito and CDA derive from their SIA fields, in both the SIA 7 and SIA 8 forms
 * where these differ. It covers the 16-digit lançamento or inscription code, the credit type from
 * the revenue classification, the situations of executions, protests and instalment plans, and the
 * protest numbers. Each case builds an object with its builder and reads one derived getter.
 */
package br.com.zalleto.sfinge.dto.sia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.zalleto.sfinge.enums.tce.SituacaoCobrancaDividaAtiva;
import br.com.zalleto.sfinge.enums.tce.TipoCredito;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class DebitoTest {

    @Test
    void codigoDoLancamentoNasDuasVersoes() {
        Debito sia7 = Debito.builder().nossoNumero(4321L).faixaNossoNumero(2).inscricao(345).ativaPar("N").build();
        // With ativaPar N the last seven digits are zero. With S they hold the inscrição, so 4321,
        // range 2 and 345 read as 00004321, 2 and 0000345.
        assertEquals("0000432120000000", sia7.getNumeroLancamento());
        sia7.setAtivaPar("S");
        assertEquals("0000432120000345", sia7.getNumeroLancamento());
        // SIA 8 puts the parcel code where nosso número and the range go: 000019001 followed by
        // 0000445.
        Debito sia8 = Debito.builder().sia8(true).codigoParcela(19001L).inscricao(445).ativaPar("S").build();
        assertEquals("0000190010000445", sia8.getNumeroLancamento());
        sia8.setAtivaPar("N");
        assertEquals("0000190010000000", sia8.getNumeroLancamento());

        // CDA builds the same codes without any ativaPar, and these cases include the inscrição.
        assertEquals("0000432120000345", CDA.builder().nossoNumero(4321L).faixaNossoNumero(2).inscricao(345).build().getNumeroInscricao());
        assertEquals("0000190010000445", CDA.builder().sia8(true).codigoParcela(19001).inscricao(445).build().getNumeroInscricao());
    }

    @Test
    void tipoDeCreditoPelaClassificacaoDaReceita() {
        // The letter before the dash picks the type. a gives IPTU, and c gives ITBI or ITBI_RURAL
        // by módulo 1 or 4. An unlisted letter gives TAXAS and no classification gives OUTROS.
        assertEquals(TipoCredito.IPTU, Debito.builder().classificacaoReceita("a - IPTU").build().getTipoCredito());
        assertEquals(TipoCredito.ITBI, Debito.builder().classificacaoReceita("c - ITBI").modulo(1).build().getTipoCredito());
        assertEquals(TipoCredito.ITBI_RURAL, Debito.builder().classificacaoReceita("c - ITBI").modulo(4).build().getTipoCredito());
        assertEquals(TipoCredito.TAXAS, Debito.builder().classificacaoReceita("z - Outra").build().getTipoCredito());
        assertEquals(TipoCredito.OUTROS, Debito.builder().build().getTipoCredito());
        // Under SIA 8 a bare b gives ISS, while b - ISSQN falls through to TAXAS.
        assertEquals(TipoCredito.ISS, Debito.builder().sia8(true).classificacaoReceita("b").build().getTipoCredito());
        assertEquals(TipoCredito.TAXAS, Debito.builder().sia8(true).classificacaoReceita("b - ISSQN").build().getTipoCredito());
    }

    @Test
    void situacaoDaExecucao() {
        // The builder is reused, so every build keeps the process number and only the action
        // situation changes until the last case blanks it.
        Debito.DebitoBuilder execucao = Debito.builder().numeroProcessoCNJ("5001234-56.2026.8.24.0001");
        assertEquals(SituacaoCobrancaDividaAtiva.ATIVO, execucao.situacaoAcao("CITAÇÃO").build().getSituacaoCobrancaExecucao());
        assertEquals(SituacaoCobrancaDividaAtiva.EXTINTA, execucao.situacaoAcao("EXTINTO").build().getSituacaoCobrancaExecucao());
        assertEquals(SituacaoCobrancaDividaAtiva.SUSPENSO, execucao.situacaoAcao("SUSPENSO").build().getSituacaoCobrancaExecucao());
        // An unmapped action situation gives ERRO_SISTEMA. So does a blank process number, even
        // with EXTINTO.
        assertEquals(SituacaoCobrancaDividaAtiva.ERRO_SISTEMA, execucao.situacaoAcao("EXCLUSÃO LÓGICA").build().getSituacaoCobrancaExecucao());
        assertEquals(SituacaoCobrancaDividaAtiva.ERRO_SISTEMA, execucao.numeroProcessoCNJ(" ").situacaoAcao("EXTINTO").build().getSituacaoCobrancaExecucao());
    }

    @Test
    void situacaoENumeroDoProtesto() {
        Debito.DebitoBuilder arquivo = Debito.builder().tipoEnvioProtesto("A");
        assertEquals(SituacaoCobrancaDividaAtiva.ATIVO, arquivo.descricaoStatusProtesto("ENVIO CONFIRMADO").build().getSituacaoCobrancaProtesto());
        // The status text is trimmed before matching, so the padded text still maps to QUITADO.
        assertEquals(SituacaoCobrancaDividaAtiva.QUITADO, arquivo.descricaoStatusProtesto(" QUITADA - FINALIZADA ").build().getSituacaoCobrancaProtesto());
        assertEquals(SituacaoCobrancaDividaAtiva.RETIRADO, arquivo.descricaoStatusProtesto("RETIRADA").build().getSituacaoCobrancaProtesto());
        assertEquals(SituacaoCobrancaDividaAtiva.ERRO_SISTEMA, arquivo.descricaoStatusProtesto("PROTESTO RECUSADO").build().getSituacaoCobrancaProtesto());
        Debito.DebitoBuilder manual = Debito.builder().tipoEnvioProtesto("M");
        assertEquals(SituacaoCobrancaDividaAtiva.ATIVO, manual.descricaoStatusProtesto("PROTESTADA").build().getSituacaoCobrancaProtesto());
        assertEquals(SituacaoCobrancaDividaAtiva.CANCELADO, manual.descricaoStatusProtesto("DESISTIU").build().getSituacaoCobrancaProtesto());
        // The same text maps by send type, so RETIRADA is RETIRADO for A but ERRO_SISTEMA for M.
        assertEquals(SituacaoCobrancaDividaAtiva.ERRO_SISTEMA, manual.descricaoStatusProtesto("RETIRADA").build().getSituacaoCobrancaProtesto());

        // Under SIA 7 the protest number comes from the CDA as number/year-sequence, here
        // 50/2026-1.
        assertEquals("50/2026-1", Debito.builder().cda(CDA.builder().numero(50).ano(2026).sequencia(1).build()).build().getNumeroProtesto());
        // Under SIA 8 it is process number/year instead.
        assertEquals("91/2026", Debito.builder().sia8(true).numeroProcesso(91).anoProcesso(2026).build().getNumeroProtesto());
        // The CENPROT number is the date written as yyyyMMdd followed directly by the protocol.
        assertEquals("20260116PRT-42", Debito.builder().dataProtocoloResposta(LocalDate.of(2026, 1, 16)).protocoloResposta("PRT-42").build().getNumeroProtestoCenprot());
    }

    @Test
    void situacaoDoParcelamento() {
        // Both dates are set; estornado decides both the situation and which date is reported, the
        // lançamento date when N and the estorno date when S.
        Debito.DebitoBuilder parcelamento = Debito.builder().dataLancamento(LocalDate.of(2026, 1, 8)).dataEstorno(LocalDate.of(2026, 1, 28));
        Debito vigente = parcelamento.estornado("N").build();
        assertEquals(SituacaoCobrancaDividaAtiva.ATIVO, vigente.getSituacaoCobrancaParcelamento());
        assertEquals(LocalDate.of(2026, 1, 8), vigente.getDataAtualizacaoParcelamento());
        Debito estornado = parcelamento.estornado("S").build();
        assertEquals(SituacaoCobrancaDividaAtiva.CANCELADO, estornado.getSituacaoCobrancaParcelamento());
        assertEquals(LocalDate.of(2026, 1, 28), estornado.getDataAtualizacaoParcelamento());
    }
}
