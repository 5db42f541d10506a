/*
 * Maps a partial-send response from JSON into a status, a message, a list of MensagemErroDTO
 * errors and a free-form error object.
 */
package br.com.zalleto.sfinge.dto.tce.tributario;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class RetornoEnvioParcialDTO {

    @JsonProperty("erros")
    private List<MensagemErroDTO> erros;
    @JsonProperty("mensagem")
    private String mensagem;
    /**
     * Typed as Object, so Jackson fills it with whatever shape the JSON holds, such as a Map or
     * List.
     */
    @JsonProperty("objetoErro")
    private Object objetoErro;
    @JsonProperty("status")
    private String status;
}
