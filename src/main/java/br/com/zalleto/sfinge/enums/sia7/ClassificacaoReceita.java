/*
 * Fixed set of revenue classifications, each carrying a label of the form "code - NAME". of()
 * turns a label back into its constant, and two predicates single out ITU and TAXAS.
 */
package br.com.zalleto.sfinge.enums.sia7;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum ClassificacaoReceita {

    ITU("01 - ITU"),
    IPU("02 - IPU"),
    EXPEDENTE("03 - EXPEDIENTE"),
    TAXAS("05 - TAXAS"),
    ISS_NOTA_AVULSA("08 - ISS NOTA AVULSA"),
    ISS_VARIAVEL("10 - ISS VARIALVEL"),
    ISS_SIMPLES_NACIONAL("28 - ISS SIMPLES NACIONAL"),
    ISS_TOMADOR("51 - ISS TOMADOR"),
    ISS_INSCOBRA("57 - ISS INSCOBRA");

    @Getter
    private final String classificacaoReceita;

    /**
     * Compares the whole label ignoring case, so "01 - itu" yields ITU. Unknown labels return
     * null, and a null argument throws NullPointerException.
     */
    public static ClassificacaoReceita of(String tpRrc) {
        return Arrays.stream(ClassificacaoReceita.values())
                .filter(c -> c.getClassificacaoReceita().equalsIgnoreCase(tpRrc.toUpperCase()))
                .findFirst()
                .orElse(null);
    }

    public boolean isImobiliario() {
        return this == ITU;
    }

    public boolean isTaxas() {
        return this == TAXAS;
    }

}
