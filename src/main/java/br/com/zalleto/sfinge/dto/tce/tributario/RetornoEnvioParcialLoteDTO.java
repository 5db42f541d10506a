/*
 * Carries four values bound by Jackson to JSON keys of the same names, with Lombok generating the
 * builder, getters, setters, equals, hashCode, toString and both constructors.
 */
package br.com.zalleto.sfinge.dto.tce.tributario;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.OffsetDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class RetornoEnvioParcialLoteDTO {

  @JsonProperty("dataEnvio")
  @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
  private OffsetDateTime dataEnvio;

  @JsonProperty("identificadorRemessaOnline")
  private Long identificadorRemessaOnline;

  @JsonProperty("numeroLote")
  private Long numeroLote;

  @JsonProperty("situacao")
  private String situacao;

}
