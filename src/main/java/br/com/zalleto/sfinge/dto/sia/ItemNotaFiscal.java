/*
 * Holds one service line of an invoice, with Lombok generating the accessors, constructors and
 * builder. The getters written here take the place of Lombok's and derive their values: the
 * reported country and place of provision depend on codigoPais, retention responsibility follows
 * issRetido, and exigibilidade is mapped to an enum.
 */
package br.com.zalleto.sfinge.dto.sia;

import br.com.zalleto.sfinge.enums.tce.TipoExigibilidade;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ItemNotaFiscal{
    
    private Integer sequencial;
    private Integer anoLancamentoCreditoTributario;
    private String codigoLancamento;
    private String codigoAtividade;
    private String nbs;
    private String discriminacao;
    private Integer municipioPrestacao;
    private Integer codigoPais;
    private String exigibilidade;
    private String numeroProcessoExigibilidade;
    private Integer municipioIncidencia;
    private BigDecimal valorServico;
    private Integer quantidade;
    private BigDecimal valorDeducoes;
    private BigDecimal valorIss;
    private BigDecimal aliquota;
    private BigDecimal descontoIncondicionado;
    private BigDecimal descontoCondicionado;
    private String issRetido;
    private String responsavelRetencao;
    private BigDecimal valorUnitario;
    private BigDecimal valorIncentivo;
    
    // The country code is only reported when it differs from 1058
    public Integer getCodigoPais() {
        // A null country also yields null; for example, 32 is returned as is, while 1058 gives
        // null.
        if(codigoPais != null && !codigoPais.equals(1058)) {
            return codigoPais;
        }
        
        return null;
    }

    // Services provided outside country 1058 report municipality 9999999
    public Integer getMunicipioPrestacao() {
        // Reads the raw field, so a null country keeps the stored municipality.
        if(codigoPais != null && !codigoPais.equals(1058)) {
            return 9999999;
        }
        
        return municipioPrestacao;
    }
    
    public TipoExigibilidade getTipoExigibilidade() {
        // Converts the stored string on every call; nothing of the enum is kept.
        return TipoExigibilidade.of(this.exigibilidade);
    }

    // Derived from issRetido rather than the stored field
    public String getResponsavelRetencao() {
        if(this.isIssRetido()) {
            return "S";
        }
        return "N";
    }

    public boolean isIssRetido() {
        // Case-sensitive and null-safe: null or "s" both count as not retained.
        return "S".equals(issRetido);
    }
    
}
