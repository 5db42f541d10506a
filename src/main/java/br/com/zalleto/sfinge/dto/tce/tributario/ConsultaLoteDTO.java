/*
 * Holds the result of a batch status query as JSON read or written by Jackson under fixed property
 * names, while Lombok supplies accessors, a builder and empty and full constructors.
 */
package br.com.zalleto.sfinge.dto.tce.tributario;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.OffsetDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConsultaLoteDTO {

    /**
     * The pattern's Z writes and reads the offset without a colon, as in +0000, with milliseconds.
     */
    @JsonProperty("dataEnvio")
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    private OffsetDateTime dataEnvio;
    @JsonProperty("identificadorRemessa")
    private Long identificadorRemessa;
    @JsonProperty("numeroLote")
    private Long numeroLote;
    /**
     * Nested object mapped by RetornoEnvioParcialDTO's own Jackson rules.
     */
    @JsonProperty("retornoErros")
    private RetornoEnvioParcialDTO retornoErros;
    @JsonProperty("situacao")
    private String situacao;
    @JsonProperty("totalRegistros")
    private Integer totalRegistros;

}
