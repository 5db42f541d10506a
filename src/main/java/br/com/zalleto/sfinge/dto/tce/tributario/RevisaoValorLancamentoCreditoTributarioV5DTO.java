/*
 * Holds nine fields, eight strings and one date, that Jackson maps to and from JSON keys of the
 * same names; Lombok generates the accessors, equals, hashCode, toString, a builder and both
 * constructors.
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
public class RevisaoValorLancamentoCreditoTributarioV5DTO {

    @JsonProperty("anoLancamentoCreditoTributario")
    private String anoLancamentoCreditoTributario;

    @JsonProperty("codigoLancamentoCreditoTributario")
    private String codigoLancamentoCreditoTributario;

    @JsonProperty("codigoSequencialRevisao")
    private String codigoSequencialRevisao;

    /**
     * The pattern makes Jackson write this date as year-month-day text whatever the mapper's
     * timestamp setting, and input in any other layout fails to deserialize.
     */
    @JsonProperty("dataRevisao")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataRevisao;                                       // DataSistema(AAAA-MM-DD);

    @JsonProperty("indicativoReducaoLancamentoCreditoTributario")
    private String indicativoReducaoLancamentoCreditoTributario;

    @JsonProperty("motivoRevisao")
    private String motivoRevisao;

    /**
     * Kept as text, so leading zeros survive round trips.
     */
    @JsonProperty("numeroCpfResponsavelOperacao")
    private String numeroCpfResponsavelOperacao;

    @JsonProperty("tipoRevisaoLancamentos")
    private String tipoRevisaoLancamentos;

    /**
     * As a String, the amount passes through with no numeric parsing, rounding or range check.
     */
    @JsonProperty("valorOperacaoRevisao")
    private String valorOperacaoRevisao;

}
