/*
 * Holds one property record and derives the values reported for it. Property type and use both
 * follow from whether the built area is above zero. The update date is capped at the last day of a
 * given month. Blank number or postal code fields are replaced by defaults.
 */
package br.com.zalleto.sfinge.dto.sia;

import br.com.zalleto.sfinge.enums.tce.TipoImovel;
import br.com.zalleto.sfinge.enums.tce.TipoUtilizacaoImovel;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.YearMonth;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Lombok generates the accessors, builder and constructors, but skips the getters written below,
 * so those null-to-zero rules apply to every read.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Imovel {
    private Long codIpt;
    private String cadastro;
    private String inscricao;
    private String logradouro;
    private String numero;
    private String complemento;
    private String bairro;
    private String cep;
    private BigDecimal fracaoIdeal;
    private BigDecimal valorVenal;
    private BigDecimal areaTerritorial;
    private BigDecimal areaEdificada;
    private String tipoCobranca;
    private OffsetDateTime dataAlteracao;
    private OffsetDateTime dataInclusao;

    public TipoImovel getTipoImovel() {
        // A null area reads as zero here, so a missing value yields TERRENO.
        if (getAreaEdificada().compareTo(BigDecimal.ZERO) > 0) {
            return TipoImovel.CASA;
        } else {
            return TipoImovel.TERRENO;
        }
    }

    public TipoUtilizacaoImovel getTipoUtilizacaoImovel() {
        if (getAreaEdificada().compareTo(BigDecimal.ZERO) > 0) {
            return TipoUtilizacaoImovel.RESIDENCIAL;
        } else {
            return TipoUtilizacaoImovel.OUTROS;
        }
    }

    public LocalDate getDataAtualizacao(int mes, int ano) {
        // The last day of the month, e.g. mes 2 and ano 2024 give 2024-02-29; a mes outside 1–12
        // throws DateTimeException.
        final LocalDate dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());
        
        if(dataAlteracao == null) {
            // This fallback, including today's date, is not capped at the month's end.
            return dataInclusao != null ? dataInclusao.toLocalDate() : LocalDate.now();
        } else {
            return dataAlteracao.toLocalDate().isAfter(dataFinal) ? dataFinal : dataAlteracao.toLocalDate();
        }
    }

    public String getNumeroImovel() {
        // isBlank covers null, empty and whitespace-only values.
        if (StringUtils.isBlank(numero)) {
            return "s/n";
        } else {
            return numero;
        }
    }

    public String getCepImovel(Entidade entidade) {
        if (StringUtils.isBlank(cep)) {
            // entidade is only read when cep is blank, and must then be non-null.
            return entidade.getCep();
        } else {
            return cep;
        }
    }
    
    public BigDecimal getValorVenal() {
        if (valorVenal == null) {
            // Writes zero back into the field, so later reads and equals see zero rather than
            // null.
            valorVenal = BigDecimal.ZERO;
        }
        
        return valorVenal;
    }

    public BigDecimal getAreaEdificada() {
        if (areaEdificada == null) {
            areaEdificada = BigDecimal.ZERO;
        }
        return areaEdificada;
    }
}
