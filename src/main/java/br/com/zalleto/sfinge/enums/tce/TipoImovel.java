/*
 * Lists property kinds, from vacant land to garages, with two-digit codes 01 to 07 and
 * descriptions exposed through Lombok getters.
 */
package br.com.zalleto.sfinge.enums.tce;

import lombok.Getter;

@Getter
public enum TipoImovel {

    TERRENO("01", "Terreno (não edificado)"),
    APARTAMENTO("02", "Apartamento"),
    CASA("03", "Casa"),
    SALA_COMERCIAL("04", "Sala Comercial ou Loja"),
    GALPAO("05", "Galpão"),
    GARAGEM("06", "Garagem"),
    OUTROS("07", "Outros");

    private final String id;
    private final String descricao;

    private TipoImovel(final String id, final String descricao) {
        this.id = id;
        this.descricao = descricao;
    }
}
