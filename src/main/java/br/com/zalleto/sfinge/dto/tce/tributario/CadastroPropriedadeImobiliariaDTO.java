/*
 * Holds one property-ownership record as a Lombok data class; Jackson reads and writes each field
 * under the JSON key in its annotation, and the builder or constructors build it in code.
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
public class CadastroPropriedadeImobiliariaDTO {

    /**
     * Read and written as a four-digit year, two-digit month and two-digit day joined by hyphens.
     */
    @JsonProperty("dataAlteracaoTitularidade")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataAlteracaoTitularidade;
    @JsonProperty("numeroInscricaoImobiliaria")
    private String numeroInscricaoImobiliaria;
    @JsonProperty("numeroMatriculaContribuinte")
    private String numeroMatriculaContribuinte;
    @JsonProperty("tipoCondicaoImovelProprietario")
    private String tipoCondicaoImovelProprietario;
}
