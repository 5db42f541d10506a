/*
 * Holds one service line of a service invoice as a Jackson-mapped data object, with Lombok
 * generating the accessors, constructors and builder.
 */
package br.com.zalleto.sfinge.dto.tce.notafiscal;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ItemNotaFiscalServicoDTO {
    
    /**
     * Rates, discounts and amounts are kept as String, so their text passes through unchanged and
     * no numeric parsing happens here.
     */
    @JsonProperty("aliquota")
    private String aliquota;
    
    @JsonProperty("anoLancamentoCreditoTributario")
    private String anoLancamentoCreditoTributario;
    
    @JsonProperty("codigoCNAE")
    private String codigoCNAE;
    
    @JsonProperty("codigoLancamentoCreditoTributario")
    private String codigoLancamentoCreditoTributario;
    
    /**
     * Integer fields are boxed, so a missing or null JSON value stays null instead of becoming
     * zero.
     */
    @JsonProperty("codigoLocalPrestacaoServico")
    private Integer codigoLocalPrestacaoServico;
    
    @JsonProperty("codigoMunicipioIncidenciaISS")
    private Integer codigoMunicipioIncidenciaISS;
    
    @JsonProperty("codigoNBS")
    private String codigoNBS;
    
    @JsonProperty("codigoPais")
    private Integer codigoPais;
    
    @JsonProperty("codigoTributacaoMunicipio")
    private String codigoTributacaoMunicipio;
    
    @JsonProperty("descontoCondicionado")
    private String descontoCondicionado;
    
    @JsonProperty("descontoIncondicionado")
    private String descontoIncondicionado;
    
    @JsonProperty("discriminacao")
    private String discriminacao;
    
    @JsonProperty("identificacaoNaoExigibilidade")
    private String identificacaoNaoExigibilidade;
    
    @JsonProperty("indicativoTomadorResponsavelRetencao")
    private String indicativoTomadorResponsavelRetencao;
    
    @JsonProperty("issRetido")
    private String issRetido;
    
    @JsonProperty("numeroProcesso")
    private String numeroProcesso;
    
    @JsonProperty("quantidadeServico")
    private Integer quantidadeServico;
    
    @JsonProperty("sequencial")
    private String sequencial;
    
    @JsonProperty("tipoExigibilidadeISS")
    private String tipoExigibilidadeISS;
    
    @JsonProperty("valorDeducoes")
    private String valorDeducoes;
    
    @JsonProperty("valorISS")
    private String valorISS;
    
    /**
     * Each JSON name equals its field name, so the annotations keep the wire names fixed if a
     * field is renamed.
     */
    @JsonProperty("valorServico")
    private String valorServico;
}
