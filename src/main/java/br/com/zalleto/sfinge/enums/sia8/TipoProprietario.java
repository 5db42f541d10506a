/*
 * Lists the roles a person can hold toward a property, each with a numeric id from 1 to 18 and a
 * description; the enum declares no getters, so of is the only member here that reads the id.
 */
package br.com.zalleto.sfinge.enums.sia8;

import java.util.Arrays;

public enum TipoProprietario {
    
    PROPRIETARIO(1, "Proprietário"),
    COMPROMISSARIO(2, "Compromissário"),
    USUFRUTUARIO(3, "Usufrutuário"),
    DONATARIO(4, "Donatário"),
    POSSEIRO(5, "Posseiro"),
    CONJUGE(6, "Cônjuge"),
    PERMISSIONARIO(7, "Permissionário"),
    COMODATARIO(8, "Comodatário"),
    LOCATARIO(9, "Locatário"),
    ESPOLIO(10, "Espólio"),
    CURADOR(11, "Curador"),
    CORRESPONDENCIA(12, "Correspondência"),
    ADJUCATARIO(13, "Adjucatário"),
    CESSIONARIO(14, "Cessionário"),
    RESPONSAVEL_TRIBUTARIO(15, "Responsável Tributário"),
    OUTROS(16, "Outros"),
    HERDEIRO(17, "Herdeiro"),
    PROPRIETARIO_FORMAL(18, "Proprietário Formal");
    
    private final int id;
    private final String descricao;

    private TipoProprietario(final int id, final String descricao) {
        this.id = id;
        this.descricao = descricao;
    }

    /**
     * Compares the primitive id directly and returns null when nothing matches, for example for 0
     * or 19, so callers must handle a missing role.
     */
    public static TipoProprietario of(final int id) {
        return Arrays.stream(TipoProprietario.values())
                .filter(tipo -> tipo.id == id)
                .findFirst()
                .orElse(null);
    }
}
