/*
 * Holds one collection record for serialization to and from JSON, with each field bound to a
 * property of the same name.
 */
package br.com.zalleto.sfinge.dto.tce.tributario;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Jackson can build instances through the no-args constructor and setters, while the builder
 * relies on the all-args constructor; equality and hashCode cover every field.
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class CobrancaDividaAtivaDTO {

    @JsonProperty("anoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva")
    private String anoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva;

    @JsonProperty("codigoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva")
    private String codigoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva;

    /**
     * Read and written as year-month-day text, for example 2024-03-07; input in any other layout
     * fails to parse.
     */
    @JsonProperty("dataCobranca")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataCobranca;

    @JsonProperty("legislacaoParcelamento")
    private String legislacaoParcelamento;

    @JsonProperty("numeroAnoTipoCobranca")
    private String numeroAnoTipoCobranca;

    /**
     * Kept as text, so no numeric check happens here.
     */
    @JsonProperty("numeroParcelas")
    private String numeroParcelas;

    @JsonProperty("tipoCobranca")
    private String tipoCobranca;

    @JsonProperty("tipoParcelamento")
    private String tipoParcelamento;
}
