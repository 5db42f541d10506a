/*
 * Jackson-mapped data holder for one service invoice: each field is bound to a JSON key of the
 * same name, and nested lists carry construction details, intermediaries and line items. Lombok
 * generates the accessors, equals, hashCode, toString and a builder.
 */
package br.com.zalleto.sfinge.dto.tce.notafiscal;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok's builder needs an all-args constructor once another constructor annotation is present,
 * so both constructor annotations are required here.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NotaFiscalServicoDTO {

    /**
     * Monetary amounts here and in the ISS and net-value fields stay as text, so this class does
     * no numeric parsing or rounding.
     */
    @JsonProperty("baseCalculo")
    private String baseCalculo;

    @JsonProperty("cnpjTomadorServico")
    private String cnpjTomadorServico;

    @JsonProperty("codigoMunicipio")
    private String codigoMunicipio;

    @JsonProperty("codigoVerificacao")
    private String codigoVerificacao;

    @JsonProperty("dataEmissao")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataEmissao;

    @JsonProperty("detalhesObraEngenhariaArquitetura")
    private List<DetalheObraEngenhariaArquiteturaDTO> detalhesObraEngenhariaArquitetura;

    @JsonProperty("indicativoOptanteSimples")
    private String indicativoOptanteSimples;

    @JsonProperty("intermediarios")
    private List<IntermediarioDTO> intermediarios;

    /**
     * Renaming this key changes which JSON property is bound.
     */
    @JsonProperty("itensNotaFicalServico")
    private List<ItemNotaFiscalServicoDTO> itensNotaFicalServico;

    @JsonProperty("legislacaoBeneficioFiscal")
    private String legislacaoBeneficioFiscal;

    @JsonProperty("modeloNFSe")
    private String modeloNFSe;

    @JsonProperty("numeroMatriculaContribuinte")
    private String numeroMatriculaContribuinte;

    /**
     * Boxed types let an absent number stay null instead of becoming zero.
     */
    @JsonProperty("numeroNFSe")
    private Long numeroNFSe;

    @JsonProperty("numeroRPS")
    private Long numeroRPS;

    @JsonProperty("outrasInformacoes")
    private String outrasInformacoes;

    @JsonProperty("razaoSocialTomadorServico")
    private String razaoSocialTomadorServico;

    @JsonProperty("serieNFSe")
    private String serieNFSe;

    @JsonProperty("serieRPS")
    private String serieRPS;

    @JsonProperty("tipoBeneficioFiscal")
    private String tipoBeneficioFiscal;

    @JsonProperty("urlAcessoNFSe")
    private String urlAcessoNFSe;

    @JsonProperty("valorISS")
    private String valorISS;

    @JsonProperty("valorLiquidoNFSe")
    private String valorLiquidoNFSe;
}
