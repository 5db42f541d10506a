/*
 * Enumerates receipt document kinds keyed by a Byte id, with of decoding an id and defaulting to
 * RPS.
 */
package br.com.zalleto.sfinge.enums.sia8;

import java.util.Arrays;

import lombok.Getter;

@Getter
public enum TipoRPS {

    RPS(Byte.valueOf("1"), "RPS"),
    NFCONJUGADA(Byte.valueOf("2"), "Nota Fiscal Conjugada (Mista)"),
    CUPOM(Byte.valueOf("3"), "Cupom");

    private final Byte id;
    private final String descricao;

    private TipoRPS(final Byte id, final String descricao) {
        this.id = id;
        this.descricao = descricao;
    }

    /**
     * Any id other than 1, 2 or 3, including null, resolves to RPS.
     */
    public static TipoRPS of(final Byte id) {
        return Arrays.stream(TipoRPS.values())
                .filter(tipoRPS -> tipoRPS.getId() == id)
                .findFirst()
                .orElse(RPS);
    }

}
