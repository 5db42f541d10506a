/*
 * Holds two string fields bound by Jackson to JSON properties of the same names, with Lombok
 * supplying the builder, accessors, equality, toString and constructors.
 */
package br.com.zalleto.sfinge.dto.tce.notafiscal;

import com.fasterxml.jackson.annotation.JsonProperty;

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
public class IntermediarioDTO {

    /**
     * No format or length check is applied here, so the value is carried exactly as set.
     */
    @JsonProperty("cpfCnpjIntermediario")
    private String cpfCnpjIntermediario;

    @JsonProperty("razaoSocialIntermediario")
    private String razaoSocialIntermediario;
}
