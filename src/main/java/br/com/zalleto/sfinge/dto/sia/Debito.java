/*
 * Holds one debt installment read from one of two source layouts, told apart by the sia8 flag,
 * together with its registration, cancellation, protest, lawsuit, instalment-plan and payment
 * data. Lombok generates the plain accessors and the builder. The hand-written getters turn raw
 * "S"/"N" flags, letter codes and status texts into the TipoCredito, SituacaoCobrancaDividaAtiva
 * and TipoBaixa enums, and build formatted identifiers. Several of these getters branch on sia8
 * first, so that flag must be set before they are read.
 */
package br.com.zalleto.sfinge.dto.sia;

import br.com.zalleto.sfinge.enums.sia7.ClassificacaoReceitaPrincipal;
import br.com.zalleto.sfinge.enums.sia7.SituacaoAcaoProcesso;
import br.com.zalleto.sfinge.enums.sia7.SituacaoProtestoArquivoOuWS;
import br.com.zalleto.sfinge.enums.sia7.SituacaoProtestoManual;
import br.com.zalleto.sfinge.enums.sia8.TipoBaixaFechamento;
import br.com.zalleto.sfinge.enums.tce.SituacaoCobrancaDividaAtiva;
import br.com.zalleto.sfinge.enums.tce.TipoBaixa;
import br.com.zalleto.sfinge.enums.tce.TipoCredito;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Debito {

    /**
     * True selects the SIA 8 rules for the launch number, the credit-type codes, the protest
     * number and the write-off mapping. False selects the SIA 7 rules.
     */
    private boolean sia8;
    private Long codigoDivida;
    private Long codigoParcela;
    private Integer parcela;
    private Integer tpParcela;
    /**
     * Only the non-sia8 launch number reads nossoNumero, and it pairs it with faixaNossoNumero.
     */
    private Long nossoNumero;
    private Integer faixaNossoNumero;
    private Integer situacaoParcela;
    private Integer anoDivida;
    private Integer codigoReceitaPrincipal;
    private String receitaPrincipal;
    private ClassificacaoReceitaPrincipal classificacaoReceitaPrincipal;
    private Integer codigoReceita;
    private String receita;
    private String classificacaoReceita;
    private BigDecimal valor;
    private LocalDate dataGeracao;
    private LocalDate dataVencimento;
    private LocalDate dataMovimento;
    private LocalDate dataPagamento;
    ////Info Contribuinte
    private String cpfCnpj;
    private String cadastro;
    private String codigoContribuinte;
    private String nomeContribuinte;
    ////Info Modulo
    private Integer modulo;
    /**
     * The "S"/"N" flags here and below count as true only when they equal "S" exactly, so null or
     * lower-case "s" reads as false.
     */
    private String residuoPar; //"S" É residuo,  "N" Não eh residuo
    //Info Ativa 
    private String ativaPar; //"S" eh Ativa,  "N" Não eh Ativa
    //Info Inscricao:
    private LocalDate dataInscricao;
    private Integer livro;
    private Integer livroReferencia;
    private Integer folha;
    private Integer inscricao;
    //Info Cancelamento:
    private String canceladoPar; //"S" Foi cancelado,  "N" Não foi cancelado
    private LocalDate dataCancelamento;
    private String motivoCancelamento;
    private String justificativaCancelamento;
    private String processoCancelamento;
    private Integer codigoMotivoCancelamento;
    private Integer tipoBaixaCancelamento;
    //Info Protesto
    private String protestadoPar; //"S" foi envado a protesto,  "N" Não foi envado a protesto
    private LocalDate dataProtesto;
    private String statusProtesto;
    private String descricaoStatusProtesto;
    private String formaEnvioProtesto;
    private String tipoEnvioProtesto;
    private String tipoProtesto;
    private String protocoloResposta;
    private LocalDate dataProtocoloResposta;
    private LocalDate dataAtualizacaoProtesto;
    //Info Execução
    private String executadaPar; //"S" foi executado,  "N" não foi executado
    private Integer anoProcesso;
    private Integer numeroProcesso;
    private LocalDate dataExecucao;
    private String numeroProcessoCNJ;
    //Info Processo Judicial
    private String situacaoAcao;
    private LocalDate dataSituacao;
    private String descricaoSituacao;

    /**
     * Read only by getNumeroProtesto when sia8 is false, so it must be set for SIA 7 records that
     * are protested.
     */
    private CDA cda;
    //Info Lancamento
    @Builder.Default
    private BigDecimal lValor = BigDecimal.ZERO;
    @Builder.Default
    private BigDecimal lCorrecao = BigDecimal.ZERO;
    @Builder.Default
    private BigDecimal lMulta = BigDecimal.ZERO;
    @Builder.Default
    private BigDecimal lJuros = BigDecimal.ZERO;
    @Builder.Default
    private BigDecimal lDescontoAposVencimento = BigDecimal.ZERO;
    @Builder.Default
    private BigDecimal lDescontoOriginal = BigDecimal.ZERO;
    @Builder.Default
    private BigDecimal lDescontoCorrecao = BigDecimal.ZERO;
    @Builder.Default
    private BigDecimal lDescontoMulta = BigDecimal.ZERO;
    @Builder.Default
    private BigDecimal lDescontoJuros = BigDecimal.ZERO;
    //Info Pagamento
    @Builder.Default
    private BigDecimal pValor = BigDecimal.ZERO;
    /**
     * The builder starts every launch and payment amount at zero, so getValorPagamentoJurosMulta
     * can add pJuros and pMulta without a null check unless a setter stores null.
     */
    @Builder.Default
    private BigDecimal pCorrecao = BigDecimal.ZERO;
    @Builder.Default
    private BigDecimal pMulta = BigDecimal.ZERO;
    @Builder.Default
    private BigDecimal pJuros = BigDecimal.ZERO;
    @Builder.Default
    private BigDecimal pDescontoAposVencimento = BigDecimal.ZERO;
    @Builder.Default
    private BigDecimal pDescontoOriginal = BigDecimal.ZERO;
    @Builder.Default
    private BigDecimal pDescontoCorrecao = BigDecimal.ZERO;
    @Builder.Default
    private BigDecimal pDescontoMulta = BigDecimal.ZERO;
    @Builder.Default
    private BigDecimal pDescontoJuros = BigDecimal.ZERO;
    //Parcelamento
    private String parcePar;
    /**
     * "S" makes the instalment plan CANCELADO and moves its update date to dataEstorno.
     */
    private String estornado;
    private Integer numeroParcelas;
    private LocalDate dataLancamento;
    private Integer codigoLancamento;
    private Integer refis;
    private Integer nroRefis;
    private String descricaoRefis;
    /**
     * Expected as "launch|count" text, for example "123|10". The launch part is read before the
     * pipe and the instalment count after it.
     */
    private String infoParcelamento;
    private LocalDate dataEstorno;
    private String motivoEstorno;
    //Datas de Acesso
    private OffsetDateTime dataInsercao;
    private OffsetDateTime dataAlteracao;

    //Fichas
    private String ficha;
    private String fichaExercicioPrincipal;
    private String fichaExercicioCorrecao;
    private String fichaExercicioMulta;
    private String fichaExercicioJuros;
    private String fichaDAPrincipal;
    private String fichaDACorrecao;
    private String fichaDAMulta;
    private String fichaDAJuros;

    // Numero da parcela (ou nosso numero + faixa) seguido da inscricao em ativa com 7 digitos
    public String getNumeroLancamento() {
        // Builds the installment id followed by a seven-digit registration part. For example, sia8
        // with codigoParcela 123 and active registration 45 gives "000000123" + "0000045". SIA 7
        // with nossoNumero 4567 and faixa 2 gives "00004567" + "2" + the same suffix. When not
        // active, the suffix is "0000000". leftPad only pads, so longer values keep all their
        // digits and lengthen the result.
        if (sia8) {
            return StringUtils.leftPad(String.valueOf(codigoParcela), 9, "0")
                    + (isAtiva() ? StringUtils.leftPad(String.valueOf(inscricao), 7, "0") : "0000000");
        } else {
            return StringUtils.leftPad(String.valueOf(nossoNumero.intValue()), 8, "0")
                    + faixaNossoNumero
                    + (isAtiva() ? StringUtils.leftPad(String.valueOf(inscricao), 7, "0") : "0000000");
        }
    }

    public boolean isAtiva() {
        return "S".equals(ativaPar);
    }

    public boolean isParcelamento() {
        return "S".equals(parcePar);
    }

    public String getMotivoBaixa() {
        return motivoCancelamento;
    }

    /**
     * Returns text such as "12/2021" for number 12 and year 2021, not the Integer field.
     * getNumeroProtesto reuses it for SIA 8.
     */
    public String getNumeroProcesso() {
        return numeroProcesso + "/" + anoProcesso;
    }

    /**
     * SIA 8 protests are numbered by their processo, SIA 7 ones by their certidão.
     */
    public String getNumeroProtesto() {
        return sia8 ? getNumeroProcesso() : cda.getNumeroCertidao();
    }

    /**
     * Null classification falls to OUTROS. SIA 8 stores only the letter, while SIA 7 stores the
     * letter plus its description, so each branch matches its own exact texts. Any unmatched text
     * falls to TAXAS rather than OUTROS.
     */
    public TipoCredito getTipoCredito() {
        if (classificacaoReceita == null) {
            return TipoCredito.OUTROS;
        }
        if (sia8) {
            switch (classificacaoReceita) {
                case "a":
                    return TipoCredito.IPTU;
                case "b":
                    return TipoCredito.ISS;
                case "c":
                    // modulo 1 means urban ITBI and any other value means rural. Unboxing requires
                    // modulo to be non-null for this letter.
                    return modulo == 1 ? TipoCredito.ITBI : TipoCredito.ITBI_RURAL;
                case "d":
                    return TipoCredito.TAXAS;
                case "e":
                    return TipoCredito.CONTRIBUICAO_MELHORIA;
                case "f":
                    return TipoCredito.COSIP;
                case "g":
                    return TipoCredito.OUTROS;
                default:
                    return TipoCredito.TAXAS;
            }

        } else {
            switch (classificacaoReceita) {
                case "a - IPTU":
                    return TipoCredito.IPTU;
                case "b - ISSQN":
                    return TipoCredito.ISS;
                case "c - ITBI":
                    // Same module test as the SIA 8 branch.
                    return modulo == 1 ? TipoCredito.ITBI : TipoCredito.ITBI_RURAL;
                case "d - Taxas":
                    return TipoCredito.TAXAS;
                case "e - Contribuição de Melhoria":
                    return TipoCredito.CONTRIBUICAO_MELHORIA;
                case "f - Cosip":
                    return TipoCredito.COSIP;
                case "g - Créditos Não tributário":
                    return TipoCredito.OUTROS;
                default:
                    return TipoCredito.TAXAS;
            }
        }
    }

    /**
     * A null, empty or whitespace-only description yields the fixed label "REFIS".
     */
    public String getLegislacao() {
        return StringUtils.isBlank(descricaoRefis) ? "REFIS" : descricaoRefis;
    }

    public BigDecimal getValorPagamentoJurosMulta() {
        return this.pJuros.add(this.pMulta);
    }

    public BigDecimal getValorPagamentoCorrecao() {
        return this.pCorrecao;
    }

    /**
     * Returns null unless the plan flag is "S" and infoParcelamento is present. split takes the
     * text before the first pipe.
     */
    public String getLancamentoParcelamento() {
        return (isParcelamento() && infoParcelamento != null)
                ? infoParcelamento.split("\\|")[0] : null;
    }

    /**
     * Takes the piece after the first pipe, so infoParcelamento must contain a pipe when the plan
     * flag is "S".
     */
    public String getNroParcelasParcelamento() {
        return (isParcelamento() && infoParcelamento != null)
                ? infoParcelamento.split("\\|")[1] : null;
    }

    /**
     * Only the reversal flag decides this. Every plan that is not reversed reports ATIVO.
     */
    public SituacaoCobrancaDividaAtiva getSituacaoCobrancaParcelamento() {
        if ("S".equals(estornado)) {
            return SituacaoCobrancaDividaAtiva.CANCELADO;
        }
        return SituacaoCobrancaDividaAtiva.ATIVO;
    }

    public LocalDate getDataAtualizacaoParcelamento() {
        if ("S".equals(estornado)) {
            return dataEstorno;
        }
        return dataLancamento;
    }

    /**
     * Joins the response date, written as eight digits year-month-day, with the protocol text.
     * Without a response date there is no number.
     */
    public String getNumeroProtestoCenprot() {
        if (dataProtocoloResposta == null) {
            return null;
        }
        return DateTimeFormatter.ofPattern("yyyyMMdd").format(dataProtocoloResposta) + protocoloResposta;
    }

    public SituacaoCobrancaDividaAtiva getSituacaoCobrancaExecucao() {
        // Without a CNJ process number, the result is ERRO_SISTEMA whatever situacaoAcao holds.
        // With one, every court stage except EXTINTO, SUSPENSO and EXCLUSAO_LOGICA counts as
        // ATIVO.
        if (StringUtils.isNotBlank(numeroProcessoCNJ)) {
            switch (SituacaoAcaoProcesso.of(situacaoAcao)) {
                case LEILAO:
                case INTIMACAO:
                case ARQUIVADO:
                case RECURSO:
                case PENHORA:
                case SOLICITA_EXTINCAO:
                case EM_ANDAMENTO:
                case CITACAO:
                    return SituacaoCobrancaDividaAtiva.ATIVO;
                case EXTINTO:
                    return SituacaoCobrancaDividaAtiva.EXTINTA;
                case SUSPENSO:
                    return SituacaoCobrancaDividaAtiva.SUSPENSO;
                case EXCLUSAO_LOGICA:
                    return SituacaoCobrancaDividaAtiva.ERRO_SISTEMA;
                default:
                    return SituacaoCobrancaDividaAtiva.ATIVO;
            }
        } else {
            return SituacaoCobrancaDividaAtiva.ERRO_SISTEMA;
        }
    }

    public SituacaoCobrancaDividaAtiva getSituacaoCobrancaProtesto() {
        // "A" and "W" sends use the file/web-service status vocabulary, and every other send type
        // uses the manual vocabulary. Both read descricaoStatusProtesto after stripping
        // whitespace, so it must be non-null.
        if (StringUtils.isNotBlank(tipoEnvioProtesto)
                && (tipoEnvioProtesto.equals("A") || tipoEnvioProtesto.equals("W"))) {

            // The three send failures and a refused protest are reported as ERRO_SISTEMA. The
            // default case does the same for unknown states.
            switch (SituacaoProtestoArquivoOuWS.of(descricaoStatusProtesto.strip())) {
                case AGUARDANDO_ENVIO:
                case ENVIO_NAO_CONFIRMADO:
                case ENVIO_RECUSADO:
                case PROTESTO_RECUSADO:
                    return SituacaoCobrancaDividaAtiva.ERRO_SISTEMA;

                case ENVIADA:
                case ENVIO_CONFIRMADO:
                case RETORNOU_PROTESTADA:
                    return SituacaoCobrancaDividaAtiva.ATIVO;

                case CANCELADA:
                    return SituacaoCobrancaDividaAtiva.CANCELADO;

                case RETIRADA:
                    return SituacaoCobrancaDividaAtiva.RETIRADO;

                case QUITADA_AGUARDANDO_RETIRADA:
                case QUITADA_FINALIZADA:
                    return SituacaoCobrancaDividaAtiva.QUITADO;

                default:
                    return SituacaoCobrancaDividaAtiva.ERRO_SISTEMA;
            }
        } else {

            // Manual protests report DESISTIU, a withdrawal by the creditor, as CANCELADO.
            // Anything unmatched becomes ERRO_SISTEMA.
            switch (SituacaoProtestoManual.of(descricaoStatusProtesto.strip())) {
                case ENVIADA:
                case ENVIO_CONFIRMADO:
                case PROTESTADA:
                    return SituacaoCobrancaDividaAtiva.ATIVO;

                case QUITADA:
                    return SituacaoCobrancaDividaAtiva.QUITADO;

                case DESISTIU:
                case CANCELADA:
                    return SituacaoCobrancaDividaAtiva.CANCELADO;

                default:
                    return SituacaoCobrancaDividaAtiva.ERRO_SISTEMA;
            }
        }
    }

    /**
     * Active debts prefer livroReferencia, then the year of dataInscricao. Otherwise the year is
     * anoDivida, which must then be non-null.
     */
    public String getAnoLancamento() {
        if (isAtiva()) {
            if (livroReferencia != null) {
                return livroReferencia.toString();
            }
            if (dataInscricao != null) {
                // Reads the field directly, so the dataGeracao fallback of getDataInscricao does
                // not apply here.
                return dataInscricao.format(DateTimeFormatter.ofPattern("yyyy"));
            }
        }
        return anoDivida.toString();
    }

    /**
     * Requires dataMovimento and formats only its four-digit year.
     */
    public String getAnoPagamento() {
        return dataMovimento.format(DateTimeFormatter.ofPattern("yyyy"));
    }

    /**
     * Only SIA 8 codes are translated, through TipoBaixaFechamento. SIA 7 records and unmatched
     * SIA 8 codes both end at CANCELAMENTO.
     */
    public TipoBaixa getTipoBaixa() {
        if (sia8) {
            switch (TipoBaixaFechamento.of(tipoBaixaCancelamento)) {
                case ISENSAO:
                    return TipoBaixa.ISENCAO;
                case COMPENSACAO_VALORES:
                    return TipoBaixa.COMPENSACAO;
                case RESTITUICAO_VALORES:
                // A refund and a suspension have no dedicated write-off type, so both are reported
                // as OUTROS.
                case SUSPENSAO:
                    return TipoBaixa.OUTROS;
                case CANCELAMENTO:
                    return TipoBaixa.CANCELAMENTO;
                default:
                    break;
            }
        }
        return TipoBaixa.CANCELAMENTO;
    }

    /**
     * Falls back to dataGeracao when no registration date was recorded, so callers get the
     * generation date for records never registered.
     */
    public LocalDate getDataInscricao() {
        return this.dataInscricao == null ? this.dataGeracao : this.dataInscricao;
    }

}
