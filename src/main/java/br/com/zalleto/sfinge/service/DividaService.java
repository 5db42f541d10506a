/*
 * Converts tax-debt records that DividaRepository streams for a period into the tributário DTOs,
 * with one public processar method for each kind of record. Each processar method passes its
 * period and batchSize to a repository stream call. It then maps every record in each list the
 * repository hands to the callback through a private mapper, and passes the resulting list to the
 * caller's Consumer. Nothing is returned and no batches are kept here. The mappers share only the
 * yyyyMM formatter and the configured responsible CPF, and they fix the enum codes for the
 * cobrança, operação and arrecadação types. processarDiarioArrecadacao is the exception: one debit
 * can yield zero to three DTOs, which are flattened into a single list per batch.
 */
package br.com.zalleto.sfinge.service;

import br.com.zalleto.sfinge.Utils;
import br.com.zalleto.sfinge.dto.sia.CDA;
import br.com.zalleto.sfinge.dto.sia.Debito;
import br.com.zalleto.sfinge.dto.tce.tributario.BaixaCreditoTributarioV5DTO;
import br.com.zalleto.sfinge.dto.tce.tributario.CertidaoDividaAtivaDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.CobrancaDividaAtivaDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.DiarioGeralArrecadacaoV5DTO;
import br.com.zalleto.sfinge.dto.tce.tributario.EstornoReceitaDiarioGeralArrecadacaoDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.InicioPrazoPrescricionalDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.LancamentoCreditoTributarioV5DTO;
import br.com.zalleto.sfinge.dto.tce.tributario.RevisaoValorLancamentoCreditoTributarioV5DTO;
import br.com.zalleto.sfinge.dto.tce.tributario.SituacaoTipoCobrancaDividaAtivaDTO;
import br.com.zalleto.sfinge.enums.tce.TipoArrecadacao;
import br.com.zalleto.sfinge.enums.tce.TipoCobranca;
import br.com.zalleto.sfinge.enums.tce.TipoOperacaoCredito;
import br.com.zalleto.sfinge.enums.tce.TipoParcelamento;
import br.com.zalleto.sfinge.repository.DividaRepository;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * The only fields are the formatter, the configured CPF and the repository, and no processar
 * method changes any of them. Calls therefore do not depend on each other's order.
 */
@Slf4j
@Service
public class DividaService {

    /**
     * Produces a four-digit year directly followed by a zero-padded two-digit month, so month 3
     * gives the year's digits followed by 03. Both lançamento mappers use it for
     * anoMesCompetencia. DateTimeFormatter is immutable, so this one instance serves every call.
     */
    private final DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMM");

    /**
     * Spring fills this from the sfinge.cpfResponsavel property after construction, so it is still
     * null inside the constructor. Startup fails if the placeholder cannot be resolved. The value
     * is copied into every baixa and lançamento DTO as the CPF responsible for the operation.
     */
    @Value("${sfinge.cpfResponsavel}")
    private String cpfResponsavel;

    private final DividaRepository dividaRepository;

    public DividaService(DividaRepository dividaRepository) {
        this.dividaRepository = dividaRepository;
    }

    /**
     * Streams CDA rows for the month and year. Each list handed to the callback is mapped one to
     * one and forwarded, so each consumer call gets as many DTOs as CDAs were received. An
     * exception thrown by the mapper or the consumer leaves the lambda and propagates into the
     * repository call.
     */
    public void processarCDAs(int mes, int ano, int batchSize, Consumer<List<CertidaoDividaAtivaDTO>> consumer) {
        dividaRepository.streamCDAs(mes, ano, batchSize, cdas -> {
            List<CertidaoDividaAtivaDTO> dtos = cdas.stream()
                    .map(this::mapCDAToDTO)
                    .collect(Collectors.toList());
            consumer.accept(dtos);
        });
    }

    /**
     * The debt year becomes text through String.valueOf and fills the ano field, and the
     * registration number fills the código field. The certificate date and number are copied as
     * they are.
     */
    private CertidaoDividaAtivaDTO mapCDAToDTO(CDA cda) {
        return CertidaoDividaAtivaDTO.builder()
                .anoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva(String.valueOf(cda.getAnoDivida()))
                .codigoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva(cda.getNumeroInscricao())
                .dataEmissaoCertidaoDividaAtiva(cda.getDataCertidao())
                .numeroAnoCertidaoDividaAtiva(cda.getNumeroCertidao())
                .build();
    }

    /**
     * Stream.toList returns an unmodifiable list, unlike the Collectors.toList used by the other
     * processar methods. A consumer of baixas therefore must not add to or remove from the list it
     * receives.
     */
    public void processarBaixas(int mes, int ano, int batchSize, Consumer<List<BaixaCreditoTributarioV5DTO>> consumer) {
        dividaRepository.streamCancelamentos(mes, ano, batchSize, debitos -> {
            List<BaixaCreditoTributarioV5DTO> dtos = debitos.stream()
                    .map(this::mapBaixaToDTO)
                    .toList();
            consumer.accept(dtos);
        });
    }

    /**
     * Builds one baixa for each cancelled debit. The dívida-ativa ano and código are filled only
     * for active debits: the ano comes from livroReferencia and the código repeats the lançamento
     * number. For other debits both are null. The lançamento number also serves as the sequential
     * baixa code, and the estorno flag is always N. getAnoDivida, getTipoBaixa and, for active
     * debits, getLivroReferencia must be non-null, because methods are called on them.
     */
    private BaixaCreditoTributarioV5DTO mapBaixaToDTO(Debito debito) {
        return BaixaCreditoTributarioV5DTO.builder()
                .anoLancamentoCreditoTributario(debito.getAnoDivida().toString())
                .codigoLancamentoCreditoTributario(debito.getNumeroLancamento())
                .anoLancamentoCreditoTributarioDividaAtiva(debito.isAtiva() ? debito.getLivroReferencia().toString() : null)
                .codigoLancamentoCreditoTributarioDividaAtiva(debito.isAtiva() ? debito.getNumeroLancamento() : null)
                .codigoSequencialOperacaoBaixa(debito.getNumeroLancamento())
                .dataBaixa(debito.getDataCancelamento())
                .indicativoEstornoBaixa("N")
                .motivoBaixa(debito.getMotivoBaixa())
                .numeroCpfResponsavelOperacao(cpfResponsavel)
                .tipoBaixa(debito.getTipoBaixa().getId())
                .valorOperacaoBaixa(Utils.formatarValor(debito.getValor()))
                .build();
    }

    /**
     * Streams installment debits. processarSituacaoParcelamentosCobranca reads the same
     * streamParcelamentos source but maps the records to situação DTOs instead.
     */
    public void processarParcelamentosCobranca(int mes, int ano, int batchSize, Consumer<List<CobrancaDividaAtivaDTO>> consumer) {
        dividaRepository.streamParcelamentos(mes, ano, batchSize, debitos -> {
            List<CobrancaDividaAtivaDTO> dtos = debitos.stream()
                    .map(this::mapParcelamentoToCobrancaDTO)
                    .collect(Collectors.toList());
            consumer.accept(dtos);
        });
    }

    /**
     * Every installment is reported as cobrança type PARCELAMENTO with parcelamento type
     * ORDINARIO, whatever the debit holds. The cobrança number comes from codigoLancamento and the
     * parcel count from numeroParcelas. Both are converted with toString, so they must be
     * non-null. The cobrança is dated by the lançamento date.
     */
    private CobrancaDividaAtivaDTO mapParcelamentoToCobrancaDTO(Debito debito) {
        return CobrancaDividaAtivaDTO.builder()
                .anoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva(debito.getAnoDivida().toString())
                .codigoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva(debito.getNumeroLancamento())
                .dataCobranca(debito.getDataLancamento())
                .legislacaoParcelamento(debito.getLegislacao())
                .numeroAnoTipoCobranca(debito.getCodigoLancamento().toString())
                .numeroParcelas(debito.getNumeroParcelas().toString())
                .tipoCobranca(TipoCobranca.PARCELAMENTO.getId())
                .tipoParcelamento(TipoParcelamento.ORDINARIO.getId())
                .build();
    }

    /**
     * Logs the period, then streams protested debits. processarSituacaoProtestosCobranca uses the
     * same streamProtestos source.
     */
    public void processarProtestosCobranca(int mes, int ano, int batchSize, Consumer<List<CobrancaDividaAtivaDTO>> consumer) {
        log.info("processarProtestosCobranca: mes={}, ano={}", mes, ano);
        dividaRepository.streamProtestos(mes, ano, batchSize, debitos -> {
            List<CobrancaDividaAtivaDTO> dtos = debitos.stream()
                    .map(this::mapProtestoToCobrancaDTO)
                    .collect(Collectors.toList());
            consumer.accept(dtos);
        });
    }

    /**
     * Active debits report livroReferencia as the ano, and other debits report anoDivida. The
     * protest number and date fill the cobrança fields, and the type is PROTESTO_EXTRAJUDICIAL.
     * legislacaoParcelamento carries the fixed text PROTESTO rather than a debit field.
     */
    private CobrancaDividaAtivaDTO mapProtestoToCobrancaDTO(Debito debito) {
        return CobrancaDividaAtivaDTO.builder()
                .anoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva(debito.isAtiva() ? debito.getLivroReferencia().toString() : debito.getAnoDivida().toString())
                .codigoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva(debito.getNumeroLancamento())
                .dataCobranca(debito.getDataProtesto())
                .numeroAnoTipoCobranca(debito.getNumeroProtesto())
                .tipoCobranca(TipoCobranca.PROTESTO_EXTRAJUDICIAL.getId())
                .legislacaoParcelamento("PROTESTO")
                .build();
    }

    /**
     * Streams debits under execução fiscal. processarSituacaoExecucoesCobranca reads the same
     * streamExecucoes source, so running both methods reads these records twice.
     */
    public void processarExecucoesCobranca(int mes, int ano, int batchSize, Consumer<List<CobrancaDividaAtivaDTO>> consumer) {
        log.info("processarExecucoesCobranca: mes={}, ano={}", mes, ano);
        dividaRepository.streamExecucoes(mes, ano, batchSize, debitos -> {
            List<CobrancaDividaAtivaDTO> dtos = debitos.stream()
                    .map(this::mapExecucaoToCobrancaDTO)
                    .collect(Collectors.toList());
            consumer.accept(dtos);
        });
    }

    /**
     * Chooses the ano the same way as the protest mapper. The process number fills the cobrança
     * number and the execution date fills the cobrança date. The type is EXECUCAO_FISCAL, and the
     * legislação field holds the fixed text EXECUÇÃO.
     */
    private CobrancaDividaAtivaDTO mapExecucaoToCobrancaDTO(Debito debito) {
        return CobrancaDividaAtivaDTO.builder()
                .anoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva(debito.isAtiva() ? debito.getLivroReferencia().toString() : debito.getAnoDivida().toString())
                .codigoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva(debito.getNumeroLancamento())
                .dataCobranca(debito.getDataExecucao())
                .numeroAnoTipoCobranca(debito.getNumeroProcesso())
                .tipoCobranca(TipoCobranca.EXECUCAO_FISCAL.getId())
                .legislacaoParcelamento("EXECUÇÃO")
                .build();
    }

    /**
     * Unlike the other processar methods, this one takes no month. Only the year and the batch
     * size go to streamDebitosEmAbertoExerciciosAnteriores, and each debit becomes one lançamento
     * DTO.
     */
    public void processarLancamentosAnteriores(int ano, int batchSize, Consumer<List<LancamentoCreditoTributarioV5DTO>> consumer) {
        dividaRepository.streamDebitosEmAbertoExerciciosAnteriores(ano, batchSize, debitos -> {
            List<LancamentoCreditoTributarioV5DTO> dtos = debitos.stream()
                    .map(this::mapDebitoAnteriorToLancamentoDTO)
                    .collect(Collectors.toList());
            consumer.accept(dtos);
        });
    }

    /**
     * Active debits take their competência from the inscrição date and all others from the geração
     * date, both formatted as yyyyMM. The operation type follows the same split: DIVIDA_ATIVA for
     * active debits, IMPLANTACAO_SALDOS_EXERCICIOS_ANTERIORES otherwise. The imobiliária
     * registration is set from cadastro only when modulo equals 1, and the original-lançamento
     * fields stay null. The amount comes from getValor.
     */
    private LancamentoCreditoTributarioV5DTO mapDebitoAnteriorToLancamentoDTO(Debito debito) {
        return LancamentoCreditoTributarioV5DTO.builder()
                .anoLancamentoCreditoTributario(debito.getAnoDivida().toString())
                .codigoLancamentoCreditoTributario(debito.getNumeroLancamento())
                .anoMesCompetencia(debito.isAtiva() ? debito.getDataInscricao().format(dtf) : debito.getDataGeracao().format(dtf))
                .anoLancamentoCreditoTributarioOriginal(null)
                .codigoLancamentoCreditoTributarioOriginal(null)
                .dataLancamento(debito.getDataGeracao())
                .dataVencimento(debito.getDataVencimento())
                .detalhamentoTipoCredito(debito.getReceita())
                .numeroCpfResponsavelOperacao(cpfResponsavel)
                .numeroInscricaoImobiliaria(debito.getModulo() == 1 ? debito.getCadastro() : null)
                .numeroMatriculaContribuinte(debito.getCodigoContribuinte())
                .tipoCredito(debito.getTipoCredito().getId())
                .tipoOperacao(debito.isAtiva() ? TipoOperacaoCredito.DIVIDA_ATIVA.getId() : TipoOperacaoCredito.IMPLANTACAO_SALDOS_EXERCICIOS_ANTERIORES.getId())
                .valorLancamentoCreditoTributario(Utils.formatarValor(debito.getValor()))
                .build();
    }

    /**
     * Streams the debits of the given month and year and maps each one to a single lançamento DTO.
     */
    public void processarLancamentosAtuais(int mes, int ano, int batchSize, Consumer<List<LancamentoCreditoTributarioV5DTO>> consumer) {
        dividaRepository.streamDebitosExercicio(mes, ano, batchSize, debitos -> {
            List<LancamentoCreditoTributarioV5DTO> dtos = debitos.stream()
                    .map(this::mapDebitoAtualToLancamentoDTO)
                    .collect(Collectors.toList());
            consumer.accept(dtos);
        });
    }

    /**
     * Differs from the earlier-exercise mapper in three ways. The competência always comes from
     * the geração date, the operation type is always LANCAMENTO, and the amount comes from
     * getLValor instead of getValor. dataGeracao must be non-null, because format is called on it.
     */
    private LancamentoCreditoTributarioV5DTO mapDebitoAtualToLancamentoDTO(Debito debito) {
        return LancamentoCreditoTributarioV5DTO.builder()
                .anoLancamentoCreditoTributario(debito.getAnoDivida().toString())
                .codigoLancamentoCreditoTributario(debito.getNumeroLancamento())
                .anoMesCompetencia(debito.getDataGeracao().format(dtf))
                .anoLancamentoCreditoTributarioOriginal(null)
                .codigoLancamentoCreditoTributarioOriginal(null)
                .dataLancamento(debito.getDataGeracao())
                .dataVencimento(debito.getDataVencimento())
                .detalhamentoTipoCredito(debito.getReceita())
                .numeroCpfResponsavelOperacao(cpfResponsavel)
                .numeroInscricaoImobiliaria(debito.getModulo() == 1 ? debito.getCadastro() : null)
                .numeroMatriculaContribuinte(debito.getCodigoContribuinte())
                .tipoCredito(debito.getTipoCredito().getId())
                .tipoOperacao(TipoOperacaoCredito.LANCAMENTO.getId())
                .valorLancamentoCreditoTributario(Utils.formatarValor(debito.getLValor()))
                .build();
    }

    /**
     * Streams the prescription records and forwards one DTO for each debit in every list the
     * repository passes to the callback.
     */
    public void processarPrazoPrescricional(int mes, int ano, int batchSize, Consumer<List<InicioPrazoPrescricionalDTO>> consumer) {
        dividaRepository.streamPrescricoes(mes, ano, batchSize, debitos -> {
            List<InicioPrazoPrescricionalDTO> dtos = debitos.stream()
                    .map(this::mapPrazoPrescricionalToDTO)
                    .collect(Collectors.toList());
            consumer.accept(dtos);
        });
    }

    private InicioPrazoPrescricionalDTO mapPrazoPrescricionalToDTO(Debito debito) {
        return InicioPrazoPrescricionalDTO.builder()
                .anoLancamentoCreditoTributarioOuDividaAtiva(null)
                .codigoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva(null)
                .dataAtualizacaoPrazoPrescricional(null)
                .dataInicioPrazoPrescricional(null)
                .build();
    }

    /**
     * Streams the value-revision records using the same one-DTO-per-debit batch pattern as the
     * other processar methods.
     */
    public void processarRevisaoValores(int mes, int ano, int batchSize, Consumer<List<RevisaoValorLancamentoCreditoTributarioV5DTO>> consumer) {

        dividaRepository.streamRevisaoValores(mes, ano, batchSize, debitos -> {
            List<RevisaoValorLancamentoCreditoTributarioV5DTO> dtos = debitos.stream()
                    .map(this::mapRevisaoToDTO)
                    .collect(Collectors.toList());
            consumer.accept(dtos);
        });
    }

    private RevisaoValorLancamentoCreditoTributarioV5DTO mapRevisaoToDTO(Debito debito) {
        return RevisaoValorLancamentoCreditoTributarioV5DTO.builder()
                .anoLancamentoCreditoTributario(null)
                .codigoLancamentoCreditoTributario(null)
                .codigoSequencialRevisao(null)
                .dataRevisao(null)
                .indicativoReducaoLancamentoCreditoTributario(null)
                .motivoRevisao(null)
                .numeroCpfResponsavelOperacao(null)
                .tipoRevisaoLancamentos(null)
                .valorOperacaoRevisao(null)
                .build();
    }

    /**
     * Streams the estorno and restituição records using the same one-DTO-per-debit batch pattern.
     */
    public void processarEstornoRestituicao(int mes, int ano, int batchSize, Consumer<List<EstornoReceitaDiarioGeralArrecadacaoDTO>> consumer) {
        dividaRepository.streamEstornoRestituicao(mes, ano, batchSize, debitos -> {
            List<EstornoReceitaDiarioGeralArrecadacaoDTO> dtos = debitos.stream()
                    .map(this::mapEstornoToDTO)
                    .collect(Collectors.toList());
            consumer.accept(dtos);
        });
    }

    private EstornoReceitaDiarioGeralArrecadacaoDTO mapEstornoToDTO(Debito debito) {
        return EstornoReceitaDiarioGeralArrecadacaoDTO.builder()
                .anoCodigoSequencialOperacaoArrecadacao(null)
                .codigoSequencialEstorno(null)
                .codigoSequencialOperacaoArrecadacao(null)
                .dataEstorno(null)
                .indicativoEstornoReceita(null)
                .motivoEstorno(null)
                .valorEstorno(null)
                .build();
    }

    /**
     * Reuses the execuções stream but maps each debit to a situação DTO instead of a cobrança DTO.
     */
    public void processarSituacaoExecucoesCobranca(int mes, int ano, int batchSize, Consumer<List<SituacaoTipoCobrancaDividaAtivaDTO>> consumer) {
        log.info("processarExecucoesCobranca: mes={}, ano={}", mes, ano);
        dividaRepository.streamExecucoes(mes, ano, batchSize, debitos -> {
            List<SituacaoTipoCobrancaDividaAtivaDTO> dtos = debitos.stream()
                    .map(this::mapExecucaoToSituacaoDTO)
                    .collect(Collectors.toList());
            consumer.accept(dtos);
        });
    }

    /**
     * The CNJ process number fills the protest-or-execution number, while the local process number
     * fills the cobrança number. The situação type comes from getSituacaoCobrancaExecucao, which
     * must be non-null because getId is called on it.
     */
    private SituacaoTipoCobrancaDividaAtivaDTO mapExecucaoToSituacaoDTO(Debito debito) {
        return SituacaoTipoCobrancaDividaAtivaDTO.builder()
                .anoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva(debito.isAtiva() ? debito.getLivroReferencia().toString() : debito.getAnoDivida().toString())
                .codigoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva(debito.getNumeroLancamento())
                .dataAtualizacaoSituacao(debito.getDataSituacao())
                .descricaoSituacao(debito.getDescricaoSituacao())
                .numeroAnoTipoCobrancaDividaAtiva(debito.getNumeroProcesso())
                .numeroProtestoExtrajudicialOuExecucaoFiscal(debito.getNumeroProcessoCNJ())
                .tipoSituacaoCobrancaDividaAtiva(debito.getSituacaoCobrancaExecucao().getId())
                .build();
    }

    /**
     * Mirrors processarSituacaoExecucoesCobranca, but reads the protest stream and maps with the
     * protest situação mapper.
     */
    public void processarSituacaoProtestosCobranca(int mes, int ano, int batchSize, Consumer<List<SituacaoTipoCobrancaDividaAtivaDTO>> consumer) {
        log.info("processarProtestosCobranca: mes={}, ano={}", mes, ano);
        dividaRepository.streamProtestos(mes, ano, batchSize, debitos -> {
            List<SituacaoTipoCobrancaDividaAtivaDTO> dtos = debitos.stream()
                    .map(this::mapProtestoToSituacaoDTO)
                    .collect(Collectors.toList());
            consumer.accept(dtos);
        });
    }

    /**
     * The getNumeroProtestoCenprot value fills the protest-or-execution number, and the local
     * protest number fills the cobrança number. The update date, description and type all come
     * from the protest-status fields, so getSituacaoCobrancaProtesto must be non-null.
     */
    private SituacaoTipoCobrancaDividaAtivaDTO mapProtestoToSituacaoDTO(Debito debito) {
        return SituacaoTipoCobrancaDividaAtivaDTO.builder()
                .anoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva(debito.isAtiva() ? debito.getLivroReferencia().toString() : debito.getAnoDivida().toString())
                .codigoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva(debito.getNumeroLancamento())
                .dataAtualizacaoSituacao(debito.getDataAtualizacaoProtesto())
                .descricaoSituacao(debito.getDescricaoStatusProtesto())
                .numeroAnoTipoCobrancaDividaAtiva(debito.getNumeroProtesto())
                .numeroProtestoExtrajudicialOuExecucaoFiscal(debito.getNumeroProtestoCenprot())
                .tipoSituacaoCobrancaDividaAtiva(debito.getSituacaoCobrancaProtesto().getId())
                .build();
    }

    /**
     * Streams installments again, this time to report the situação of each one instead of the
     * cobrança itself.
     */
    public void processarSituacaoParcelamentosCobranca(int mes, int ano, int batchSize, Consumer<List<SituacaoTipoCobrancaDividaAtivaDTO>> consumer) {
        dividaRepository.streamParcelamentos(mes, ano, batchSize, debitos -> {
            List<SituacaoTipoCobrancaDividaAtivaDTO> dtos = debitos.stream()
                    .map(this::mapParcelamentoToSituacaoDTO)
                    .collect(Collectors.toList());
            consumer.accept(dtos);
        });
    }

    /**
     * Both the description and the type come from getSituacaoCobrancaParcelamento: the description
     * is the enum constant's name and the type is its id. The lançamento number is repeated as the
     * protest-or-execution number, and codigoLancamento becomes the cobrança number.
     */
    private SituacaoTipoCobrancaDividaAtivaDTO mapParcelamentoToSituacaoDTO(Debito debito) {
        return SituacaoTipoCobrancaDividaAtivaDTO.builder()
                .anoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva(debito.isAtiva() ? debito.getLivroReferencia().toString() : debito.getAnoDivida().toString())
                .codigoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva(debito.getNumeroLancamento())
                .dataAtualizacaoSituacao(debito.getDataAtualizacaoParcelamento())
                .descricaoSituacao(debito.getSituacaoCobrancaParcelamento().name())
                .numeroAnoTipoCobrancaDividaAtiva(debito.getCodigoLancamento().toString())
                .numeroProtestoExtrajudicialOuExecucaoFiscal(debito.getNumeroLancamento())
                .tipoSituacaoCobrancaDividaAtiva(debito.getSituacaoCobrancaParcelamento().getId())
                .build();
    }

    /**
     * flatMap merges the per-debit lists, so the list passed to the consumer can differ in size
     * from the batch. For example, three debits yielding 1, 2 and 0 entries give a list of 3. A
     * batch whose debits all lack a usable ficha gives an empty list, which is still passed to the
     * consumer.
     */
    public void processarDiarioArrecadacao(int mes, int ano, int batchSize, Consumer<List<DiarioGeralArrecadacaoV5DTO>> consumer) {
        dividaRepository.streamDiarioGeralArrecadacao(mes, ano, batchSize, debitos -> {
            List<DiarioGeralArrecadacaoV5DTO> dtos = debitos.stream()
                    .map(this::mapDiarioToDTO)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
            consumer.accept(dtos);
        });
    }

    /**
     * Returns zero or more arrecadação entries for one payment. Each receita code is the first 8
     * characters of the chosen ficha after Utils.somenteNumeros. A null result from that call
     * skips only that entry.
     */
    private List<DiarioGeralArrecadacaoV5DTO> mapDiarioToDTO(Debito debito) {

        List<DiarioGeralArrecadacaoV5DTO> dtos = new ArrayList<>();

        // SIA8 debits yield at most one entry: the principal, taken from getFicha. They never
        // produce juros/multa or correção entries.
        if (debito.isSia8()) {

            // A non-null result must be at least 8 characters long. Otherwise substring(0,8)
            // throws StringIndexOutOfBoundsException and the whole batch fails.
            String ficha = Utils.somenteNumeros(debito.getFicha());

            if (ficha != null) {
                dtos.add(DiarioGeralArrecadacaoV5DTO.builder()
                        .anoLancamentoCreditoTributario(debito.getAnoLancamento())
                        .codigoLancamentoCreditoTributario(debito.getNumeroLancamento())
                        .codigoEspecificacaoReceita(ficha.substring(0,8))
                        .anoCodigoSequencialOperacaoArrecadacao(debito.getAnoPagamento())
                        .codigoSequencialOperacaoArrecadacao(debito.getNumeroLancamento())
                        .dataOperacao(debito.getDataMovimento())
                        .numeroAnoTipoCobranca(debito.getLancamentoParcelamento())
                        .numeroParcelas(debito.getNroParcelasParcelamento())
                        .tipoArrecadacao(TipoArrecadacao.PAGAMENTO_PRINCIPAL.getId())
                        .valorCreditoTributario(Utils.formatarValor(debito.getPValor()))
                        .build());
            }

        } else {

            // Other debits use the dívida-ativa fichas when active and the exercise fichas
            // otherwise. The same choice is repeated for principal, juros/multa and correção.
            String ficha = Utils.somenteNumeros(debito.isAtiva() ? debito.getFichaDAPrincipal() : debito.getFichaExercicioPrincipal());

            if (ficha != null) {
                dtos.add(DiarioGeralArrecadacaoV5DTO.builder()
                        .anoLancamentoCreditoTributario(debito.getAnoLancamento())
                        .codigoLancamentoCreditoTributario(debito.getNumeroLancamento())
                        .codigoEspecificacaoReceita(ficha.substring(0,8))
                        .anoCodigoSequencialOperacaoArrecadacao(debito.getAnoPagamento())
                        .codigoSequencialOperacaoArrecadacao(debito.getNumeroLancamento())
                        .dataOperacao(debito.getDataMovimento())
                        .numeroAnoTipoCobranca(debito.getLancamentoParcelamento())
                        .numeroParcelas(debito.getNroParcelasParcelamento())
                        .tipoArrecadacao(TipoArrecadacao.PAGAMENTO_PRINCIPAL.getId())
                        .valorCreditoTributario(Utils.formatarValor(debito.getPValor()))
                        .build());
            }

            // Uses compareTo rather than equals so that a zero with any scale, such as 0.00, still
            // counts as zero. The value must be non-null. Example: an active debit with a
            // principal ficha, juros/multa of 12.50 and correção of 0 yields two entries,
            // principal and MULTA_JUROS.
            if (debito.getValorPagamentoJurosMulta().compareTo(BigDecimal.ZERO) > 0) {

                // Reuses ficha, since the principal ficha is no longer needed once its entry has
                // been added.
                ficha = Utils.somenteNumeros(debito.isAtiva() ? debito.getFichaDAJuros() : debito.getFichaExercicioJuros());
                if (ficha != null) {
                    dtos.add(DiarioGeralArrecadacaoV5DTO.builder()
                            .anoLancamentoCreditoTributario(debito.getAnoLancamento())
                            .codigoLancamentoCreditoTributario(debito.getNumeroLancamento())
                            .codigoEspecificacaoReceita(ficha.substring(0,8))
                            .anoCodigoSequencialOperacaoArrecadacao(debito.getAnoPagamento())
                            .codigoSequencialOperacaoArrecadacao(debito.getNumeroLancamento())
                            .dataOperacao(debito.getDataMovimento())
                            .numeroAnoTipoCobranca(debito.getLancamentoParcelamento())
                            .numeroParcelas(debito.getNroParcelasParcelamento())
                            .tipoArrecadacao(TipoArrecadacao.MULTA_JUROS.getId())
                            .valorCreditoTributario(Utils.formatarValor(debito.getValorPagamentoJurosMulta()))
                            .build());
                }
            }

            // Correção payments are reported as type OUTROS, with getValorPagamentoCorrecao as the
            // amount. As with juros/multa, a non-positive value adds no entry.
            if (debito.getValorPagamentoCorrecao().compareTo(BigDecimal.ZERO) > 0) {
                ficha = Utils.somenteNumeros(debito.isAtiva() ? debito.getFichaDACorrecao() : debito.getFichaExercicioCorrecao());
                if (ficha != null) {
                    dtos.add(DiarioGeralArrecadacaoV5DTO.builder()
                            .anoLancamentoCreditoTributario(debito.getAnoLancamento())
                            .codigoLancamentoCreditoTributario(debito.getNumeroLancamento())
                            .codigoEspecificacaoReceita(ficha.substring(0,8))
                            .anoCodigoSequencialOperacaoArrecadacao(debito.getAnoPagamento())
                            .codigoSequencialOperacaoArrecadacao(debito.getNumeroLancamento())
                            .dataOperacao(debito.getDataMovimento())
                            .numeroAnoTipoCobranca(debito.getLancamentoParcelamento())
                            .numeroParcelas(debito.getNroParcelasParcelamento())
                            .tipoArrecadacao(TipoArrecadacao.OUTROS.getId())
                            .valorCreditoTributario(Utils.formatarValor(debito.getValorPagamentoCorrecao()))
                            .build());
                }
            }
        }

        // May be empty when no ficha was usable and no additional amount was positive. The
        // caller's flatMap then simply contributes nothing for this debit.
        return dtos;
    }
}
