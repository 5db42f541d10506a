/*
 * Carries one taxpayer registration record as plain data, each field bound to the JSON key of the
 * same name, with Lombok generating accessors, equals, hashCode, toString, a builder and both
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

/**
 * Jackson can use the no-argument constructor and then set fields, while the builder relies on the
 * all-arguments constructor.
 */
@Data @Builder @NoArgsConstructor @AllArgsConstructor
public class CadastroContribuinteV5DTO {
    /**
     * Read and written as year-month-day text in four-two-two digits, not as a timestamp.
     */
    @JsonProperty("dataAtualizacaoCadastral") @JsonFormat(pattern = "yyyy-MM-dd") private LocalDate dataAtualizacaoCadastral;
    @JsonProperty("indicativoCadastroAtivo") private String indicativoCadastroAtivo;
    @JsonProperty("indicativoEspolio") private String indicativoEspolio;
    @JsonProperty("nomeCompletoContribuinte") private String nomeCompletoContribuinte;
    @JsonProperty("nomeRepresentante") private String nomeRepresentante;
    @JsonProperty("numeroDocumentoContribuinte") private String numeroDocumentoContribuinte;
    @JsonProperty("numeroMatriculaContribuinte") private String numeroMatriculaContribuinte;
    @JsonProperty("numeroMatriculaContribuinteNovo") private String numeroMatriculaContribuinteNovo;
    @JsonProperty("tipoContribuinte") private String tipoContribuinte;
    @JsonProperty("tipoRepresentante") private String tipoRepresentante;
}
