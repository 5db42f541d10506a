/*
 * Maps one error record to and from JSON, holding numeric identifiers, a stage label, message text
 * and a free-form payload; Lombok supplies accessors, a builder and constructors.
 */
package br.com.zalleto.sfinge.dto.tce.tributario;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MensagemErroDTO {

    @JsonProperty("etapaErro")
    private String etapaErro;

    @JsonProperty("idCodigoErro")
    private Long idCodigoErro;

    @JsonProperty("idRemessaOnline")
    private Long idRemessaOnline;

    @JsonProperty("identificador")
    private Long identificador;

    @JsonProperty("mensagem")
    private String mensagem;

    /**
     * Declared as Object, so Jackson accepts any JSON shape here and writes back whatever runtime
     * value is set.
     */
    @JsonProperty("objetoErro")
    private Object objetoErro;
}
