/*
 * Lombok-generated data holder that groups identifiers, parties, dates, monetary amounts as
 * BigDecimal and a list of items for one note, built through a builder, a no-argument constructor
 * or an all-argument constructor.
 */
package br.com.zalleto.sfinge.dto.sia;

import br.com.zalleto.sfinge.enums.tce.TipoBeneficioFiscal;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok does not generate the getter for itensNotaFiscal because one is declared below.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NotaFiscal {

    private Long codigo;

    private Integer modulo;

    private String cadastro;

    private String codigoContribuinte;

    private String optanteSimplesNacional;

    private Long numeroNfse;

    private String tipoNota;

    private LocalDateTime dataEmissao;

    private String codigoVerificacao;

    private Integer codigoMunicipio;

    private String cnpjTomador;

    private String nomeTomador;

    private Integer codigoSerieNfse;

    private String serieNfse;

    private Long numeroRps;

    private String serieRps;

    private BigDecimal baseCalculo;

    private BigDecimal aliquota;

    private BigDecimal valorIss;

    private BigDecimal valorLiquidoNfse;

    private String matriculaObra;

    private String artObra;

    private String cnpjIntermediario;

    private String nomeIntermediario;

    private List<ItemNotaFiscal> itensNotaFiscal;

    private BigDecimal valorIrrf;

    private BigDecimal valorPis;

    private BigDecimal valorCofins;

    private BigDecimal valorCsll;

    private BigDecimal valorSest;

    private String guia;

    public List<ItemNotaFiscal> getItensNotaFiscal() {
        // The builder or constructors may leave the list null, so the first read replaces it with
        // an empty list and callers can add items without a null check.
        if (itensNotaFiscal == null) {
            itensNotaFiscal = new ArrayList<>();
        }
        return itensNotaFiscal;
    }

    /**
     * There is no backing field, so builders and setters cannot change this; every instance
     * returns the same constant.
     */
    public TipoBeneficioFiscal getTipoBeneficioFiscal() {
        return TipoBeneficioFiscal.SEM_BENEFICIOS_FISCAIS;
    }
}
