/*
 * Holds one deduction detail of a construction work as plain strings, with Jackson mapping each
 * field to the JSON key named in its annotation and Lombok generating accessors, builder and
 * constructors.
 */
package br.com.zalleto.sfinge.dto.tce.notafiscal;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The no-argument constructor lets Jackson create an empty instance and then fill it through the
 * Lombok setters.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DetalheObraEngenhariaArquiteturaDTO {

    @JsonProperty("art")
    private String art;

    /**
     * The key is pinned by the annotation, so renaming the field keeps the spelling "codigObra" in
     * JSON.
     */
    @JsonProperty("codigObra")
    private String codigObra;

    @JsonProperty("dataEmissaoDeducao")
    private String dataEmissaoDeducao;

    @JsonProperty("descricaoDeducao")
    private String descricaoDeducao;

    @JsonProperty("informacoesComplementares")
    private String informacoesComplementares;

    @JsonProperty("sequencial")
    private String sequencial;

    @JsonProperty("tipoDeducao")
    private String tipoDeducao;

    @JsonProperty("tipoRegimeEspecialTributacao")
    private String tipoRegimeEspecialTributacao;

    /**
     * Amounts and dates stay text, so nothing here parses or checks their format.
     */
    @JsonProperty("valorDedutivel")
    private String valorDedutivel;

    @JsonProperty("valorUtilizadoDeducao")
    private String valorUtilizadoDeducao;

}
