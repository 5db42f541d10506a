/*
 * Jackson-mapped holder of four string fields, each bound to the JSON key in its annotation, with
 * Lombok supplying accessors and a builder.
 */
package br.com.zalleto.sfinge.dto.tce.notafiscal;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NotaFiscalServicoSubstitutivaDTO {
    
    @JsonProperty("modeloNFSeSubstitutiva")
    private String modeloNFSeSubstitutiva;
    
    @JsonProperty("numeroDocumentoContribuinteSubstitutiva")
    private String numeroDocumentoContribuinteSubstitutiva;
    
    @JsonProperty("numeroNFSeSubstitutiva")
    private String numeroNFSeSubstitutiva;
    
    @JsonProperty("serieNFSeSubstitutiva")
    private String serieNFSeSubstitutiva;
}
