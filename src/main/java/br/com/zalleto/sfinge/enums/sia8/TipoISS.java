/*
 * Maps ISS tax regime codes 0 to 4 to their descriptions, and of resolves a stored code back to a
 * constant.
 */
package br.com.zalleto.sfinge.enums.sia8;

import java.util.Arrays;

public enum TipoISS {

    NAO_POSSUI(Short.valueOf("0"), "Não Possui ISSQN"),
    ESTIMATIVA(Short.valueOf("1"), "Estimativa"),
    SOBRE_FATURAMENTO(Short.valueOf("2"), "Sobre Faturamento"),
    FIXO(Short.valueOf("3"), "Fixo"),
    MISTO(Short.valueOf("4"), "Misto");

    private final Short id;
    private final String descricao;

    private TipoISS(Short id, String descricao) {
        this.id = id;
        this.descricao = descricao;
    }

    /**
     * Compares each constant's id with the argument through equals, so null or an unknown code
     * such as 7 falls back to SOBRE_FATURAMENTO instead of returning null.
     */
    public static TipoISS of(Short id) {
        return Arrays.stream(TipoISS.values())
                .filter(t -> t.getId().equals(id))
                .findFirst()
                .orElse(SOBRE_FATURAMENTO);
    }

    public String getDescricao() {
        return descricao;
    }

    public Short getId() {
        return id;
    }

}
