/*
 * Separates ordinary instalment plans, code 01, from extraordinary ones, code 02, which grant
 * discounts on interest and fines.
 */
package br.com.zalleto.sfinge.enums.tce;

import lombok.Getter;

@Getter
public enum TipoParcelamento {

    ORDINARIO("01", "Ordinário (parcelamentos sem desconto de juros e multas)"),
    EXTRAORDINARIO("02", "Extraordinário (parcelamentos com descontos de juros e multas)");

    private final String id;
    private final String descricao;

    private TipoParcelamento(final String id, final String descricao) {
        this.id = id;
        this.descricao = descricao;
    }
}
