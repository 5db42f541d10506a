/*
 * Protest sending modes, each with a distinct one-letter code and an uppercase description exposed
 * through getters.
 */
package br.com.zalleto.sfinge.enums.sia7;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoEnvioProtesto {
    MANUAL("M", "MANUAL"),
    ARQUIVO("A", "ARQUIVO"),
    WEBSERVICE("W", "WEBSERVICE");

    private final String tipo;
    private final String descricao;

}
