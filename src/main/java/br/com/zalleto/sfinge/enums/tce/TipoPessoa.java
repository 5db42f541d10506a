/*
 * Maps two taxpayer flags, foreign or not and legal person or not, to one of four person types,
 * each with a two-digit code and a label.
 */
package br.com.zalleto.sfinge.enums.tce;

import br.com.zalleto.sfinge.enums.sia8.SimNao;
import br.com.zalleto.sfinge.enums.sia8.TipoContribuinte;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum TipoPessoa {
    PESSOA_FISICA("01", "Pessoa Física"),
    PESSOA_JURIDICA("02", "Pessoa Jurídica"),
    EMPRESA_ESTRANGEIRA("03", "Identificação Internacional – Empresas"),
    PESSOA_ESTRANGEIRA("04", "Pessoa Física – Estrangeiro");

    private final String id;
    private final String descricao;

    public static TipoPessoa of(SimNao estrangeiro, TipoContribuinte tipoContribuinte) {
        // Calls booleanValue on estrangeiro, so it must not be null; a foreign legal person gives
        // EMPRESA_ESTRANGEIRA, any other foreign contributor PESSOA_ESTRANGEIRA.
        if (estrangeiro.booleanValue()) {
            if (tipoContribuinte == TipoContribuinte.JURIDICA) {
                return EMPRESA_ESTRANGEIRA;
            } else {
                return PESSOA_ESTRANGEIRA;
            }
        } else {
            // A null tipoContribuinte is not JURIDICA here, so it yields PESSOA_FISICA.
            return Objects.equals(tipoContribuinte, TipoContribuinte.JURIDICA) ? PESSOA_JURIDICA : PESSOA_FISICA;
        }
    }
}
