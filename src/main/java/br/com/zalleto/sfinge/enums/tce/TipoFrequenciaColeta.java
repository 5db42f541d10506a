/*
 * Lists collection frequencies: once to seven times a week with codes 01 to 07, then two
 * fortnightly cases with codes 08 and 09.
 */
package br.com.zalleto.sfinge.enums.tce;

import lombok.Getter;

@Getter
public enum TipoFrequenciaColeta {

    /**
     * Each constant name encodes a count per period; for example, X3_SEMANA is three times a week,
     * with code 03.
     */
    X1_SEMANA("01", "1x por semana"),
    X2_SEMANA("02", "2x por semana"),
    X3_SEMANA("03", "3x por semana"),
    X4_SEMANA("04", "4x por semana"),
    X5_SEMANA("05", "5x por semana"),
    X6_SEMANA("06", "6x por semana"),
    X7_SEMANA("07", "7x por semana"),
    X1_CADA_15_DIAS("08", " 1x a cada quinze dias"),
    X1_MAIS_DE_QUINZE("09", "1x em mais quinze dias");

    private final String id;
    private final String descricao;

    private TipoFrequenciaColeta(final String id, final String descricao) {
        this.id = id;
        this.descricao = descricao;
    }
}
