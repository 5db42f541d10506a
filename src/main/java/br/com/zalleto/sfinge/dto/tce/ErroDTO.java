/*
 * Holds one error entry returned by the remote service: its stage, identifiers, message, the field
 * name and the value sent. Lombok generates accessors, builder and constructors, and Jackson skips
 * unknown JSON properties when reading it.
 */
package br.com.zalleto.sfinge.dto.tce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Builder
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErroDTO {
    String etapaErro;
    String identificador;
    String mensagem;
    String idRemessaOnline;
    String idCodigoErro;
    Object objetoErro;
    String campoEnviado;
    String nomeCampo;
}
