/*
 * Holds one active-debt certificate record as a Lombok data class that Jackson maps to the exact
 * JSON keys given; the year, code and number fields are strings, so leading zeros or letters pass
 * through unchanged.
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
public class CertidaoDividaAtivaDTO {

    @JsonProperty("anoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva")
    private String anoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva;
    @JsonProperty("codigoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva")
    private String codigoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva;
    /**
     * Both serialization and parsing use the hyphenated year-month-day text pattern.
     */
    @JsonProperty("dataEmissaoCertidaoDividaAtiva")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataEmissaoCertidaoDividaAtiva;
    @JsonProperty("numeroAnoCertidaoDividaAtiva")
    private String numeroAnoCertidaoDividaAtiva;
}
