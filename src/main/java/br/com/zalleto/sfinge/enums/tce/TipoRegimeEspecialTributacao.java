/*
 * Lists seven special taxation regimes, each pairing a one-digit code from 1 to 7 with its label;
 * Lombok supplies the constructor and both getters.
 */
package br.com.zalleto.sfinge.enums.tce;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum TipoRegimeEspecialTributacao {
    MICROEMPRESA("1", "Microempresa Municipal"),
    ESTIMATIVA("2", "Estimativa"),
    SOCIEDADE_PROFISSIONAIS("3", "Sociedade de Profissionais"),
    COOPERATIVA("4", "Cooperativa"),
    MEI("5", "Microempresário Individual (MEI)"),
    ME_EPP("6", "Microempresa ou Empresa de Pequeno Porte (ME EPP)"),
    AUTONOMO("7", "Profissional Autônomo");

    private final String id;
    private final String descricao;
}
