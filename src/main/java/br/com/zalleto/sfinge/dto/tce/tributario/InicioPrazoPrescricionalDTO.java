/*
 * Maps a record of two text identifiers and two dates to and from JSON under explicit property
 * names; Lombok generates accessors, equals/hashCode, a builder and both constructors.
 */
package br.com.zalleto.sfinge.dto.tce.tributario;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InicioPrazoPrescricionalDTO {

    /**
     * Kept as a String, so the JSON text passes through without numeric parsing or range checks.
     */
    @JsonProperty("anoLancamentoCreditoTributarioOuDividaAtiva")
    private String anoLancamentoCreditoTributarioOuDividaAtiva;

    @JsonProperty("codigoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva")
    private String codigoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva;

    /**
     * The pattern makes Jackson read and write this date as zero-padded year-month-day text; input
     * in any other layout fails to deserialize.
     */
    @JsonProperty("dataAtualizacaoPrazoPrescricional")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataAtualizacaoPrazoPrescricional;

    @JsonProperty("dataInicioPrazoPrescricional")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataInicioPrazoPrescricional;
}
