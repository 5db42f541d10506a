/*
 * Describes the cancellation of a service invoice for JSON exchange: its number, series, model,
 * taxpayer registration, reason, type, date and any substitute invoices, with Lombok generating
 * accessors, constructors and a builder.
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

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CancelamentoNotaFiscalServicoDTO {

    /**
     * Jackson writes and parses this as a four-digit year, two-digit month and two-digit day
     * joined by hyphens.
     */
    @JsonProperty("dataCancelamento")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataCancelamento;
    @JsonProperty("modeloNFSe")
    private String modeloNFSe;
    @JsonProperty("motivoCancelamento")
    private String motivoCancelamento;
    /**
     * Holds the replacement invoices; a null or empty list carries none.
     */
    @JsonProperty("notaFiscalServicoSubstitutiva")
    private List<NotaFiscalServicoSubstitutivaDTO> notaFiscalServicoSubstitutiva;
    @JsonProperty("numeroMatriculaContribuinte")
    private String numeroMatriculaContribuinte;
    @JsonProperty("numeroNFSe")
    private String numeroNFSe;
    @JsonProperty("serieNFSe")
    private String serieNFSe;
    @JsonProperty("tipoCancelamento")
    private String tipoCancelamento;

}
