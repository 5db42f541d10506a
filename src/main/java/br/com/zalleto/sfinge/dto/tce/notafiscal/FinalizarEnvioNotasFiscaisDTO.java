/*
 * Carries a package key string and six Integer counts, bound by Jackson to JSON properties named
 * exactly as the fields. Lombok generates the builder, getters, setters, equals, hashCode,
 * toString, and both the no-argument and all-argument constructors.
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
public class FinalizarEnvioNotasFiscaisDTO {

    @JsonProperty("chavePacote")
    private String chavePacote;

    /**
     * The counts are boxed Integer, so a field never set stays null rather than zero; whether null
     * is written to JSON depends on the mapper's settings.
     */
    @JsonProperty("quantidadeCancelamentosNotasFiscais")
    private Integer quantidadeCancelamentosNotasFiscais;

    @JsonProperty("quantidadeDetalhesObrasEngenhariaArquitetura")
    private Integer quantidadeDetalhesObrasEngenhariaArquitetura;

    @JsonProperty("quantidadeIntermediarios")
    private Integer quantidadeIntermediarios;

    @JsonProperty("quantidadeItensNotasFiscais")
    private Integer quantidadeItensNotasFiscais;

    @JsonProperty("quantidadeNotaSubstitutiva")
    private Integer quantidadeNotaSubstitutiva;

    @JsonProperty("quantidadeNotasFiscais")
    private Integer quantidadeNotasFiscais;
}
