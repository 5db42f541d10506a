/*
 * Holds one tax-collection operation as ten JSON properties mapped by Jackson. Lombok generates
 * the getters, setters, equals, hashCode, toString, a builder and both constructors, so adding or
 * reordering a field changes equality and the all-args constructor's parameter order.
 */
package br.com.zalleto.sfinge.dto.tce.tributario;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class DiarioGeralArrecadacaoV5DTO {
    
    @JsonProperty("anoCodigoSequencialOperacaoArrecadacao")
    private String anoCodigoSequencialOperacaoArrecadacao;
    
    @JsonProperty("anoLancamentoCreditoTributario")
    private String anoLancamentoCreditoTributario;
    
    @JsonProperty("codigoEspecificacaoReceita")
    private String codigoEspecificacaoReceita;
    
    @JsonProperty("codigoLancamentoCreditoTributario")
    private String codigoLancamentoCreditoTributario;
    
    @JsonProperty("codigoSequencialOperacaoArrecadacao")
    private String codigoSequencialOperacaoArrecadacao;
    
    /**
     * Read and written as a hyphen-separated four-digit year, month and day; input in any other
     * layout fails to deserialize.
     */
    @JsonProperty("dataOperacao")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataOperacao;
    
    @JsonProperty("numeroAnoTipoCobranca")
    private String numeroAnoTipoCobranca;
    
    /**
     * Kept as text, so the count is never checked as a number.
     */
    @JsonProperty("numeroParcelas")
    private String numeroParcelas;
    
    @JsonProperty("tipoArrecadacao")
    private String tipoArrecadacao;
    
    /**
     * A String, so the amount passes through unparsed, without numeric validation or rounding.
     */
    @JsonProperty("valorCreditoTributario")
    private String valorCreditoTributario;

}
