/*
 * Holds one record mapped to and from JSON by Jackson; each @JsonProperty fixes a key equal to its
 * field name, so renaming a field keeps the JSON key. Lombok adds accessors, equals, hashCode,
 * toString and a builder, and the no-argument constructor lets Jackson create the object before
 * calling its setters.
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
public class LancamentoCreditoTributarioV5DTO {
    @JsonProperty("anoLancamentoCreditoTributario")
    private String anoLancamentoCreditoTributario;
    
    /**
     * The Original pair mirrors the year and code fields above, but nothing here requires both
     * pairs to be filled together.
     */
    @JsonProperty("anoLancamentoCreditoTributarioOriginal")
    private String anoLancamentoCreditoTributarioOriginal;
    
    @JsonProperty("anoMesCompetencia")
    private String anoMesCompetencia;
    
    @JsonProperty("codigoLancamentoCreditoTributario")
    private String codigoLancamentoCreditoTributario;
    
    @JsonProperty("codigoLancamentoCreditoTributarioOriginal")
    private String codigoLancamentoCreditoTributarioOriginal;
    
    /**
     * Read and written as yyyy-MM-dd text, and a value in any other layout fails to deserialize.
     */
    @JsonProperty("dataLancamento")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataLancamento;
    
    @JsonProperty("dataVencimento")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataVencimento;
    
    @JsonProperty("detalhamentoTipoCredito")
    private String detalhamentoTipoCredito;
    
    @JsonProperty("numeroCpfResponsavelOperacao")
    private String numeroCpfResponsavelOperacao;
    
    @JsonProperty("numeroInscricaoImobiliaria")
    private String numeroInscricaoImobiliaria;
    
    @JsonProperty("numeroMatriculaContribuinte")
    private String numeroMatriculaContribuinte;
  
    @JsonProperty("tipoCredito")
    private String tipoCredito;
    
    @JsonProperty("tipoOperacao")
    private String tipoOperacao;
    
    /**
     * Kept as a String, so Jackson accepts any text here without numeric parsing or a scale check.
     */
    @JsonProperty("valorLancamentoCreditoTributario")
    private String valorLancamentoCreditoTributario;
}
