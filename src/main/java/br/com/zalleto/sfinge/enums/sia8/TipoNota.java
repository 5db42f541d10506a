/*
 * Enumerates note and declaration kinds by a one-letter code; of decodes a stored letter, and the
 * static predicates classify a constant, with only NOTA_CONVENCIONAL and NOTA_AVULSA counted as
 * electronic invoices.
 */
package br.com.zalleto.sfinge.enums.sia8;

import java.util.Arrays;

import lombok.Getter;

@Getter
public enum TipoNota {

    DEC_PRESTADOR("P", "Declaração Prestador"),
    DEC_TOMADOR("T", "Declaração Tomador"),
    NOTA_CONVENCIONAL("C", "NFS-e Convencional"),
    NOTA_AVULSA("A", "NFS-e Avulsa"),
    PRESTADOR_OUTRO_MUNICIPIO("O", "Pessoa de outro Município");

    private final String valor;
    private final String descricao;

    TipoNota(final String valor, final String descricao) {
        this.valor = valor;
        this.descricao = descricao;
    }
    
    /**
     * The check calls equals on the constant, not on the argument, so passing null returns false
     * instead of throwing.
     */
    public static boolean isNotafiscaleletronica(final TipoNota tipoNota) {
        return NOTA_CONVENCIONAL.equals(tipoNota) || NOTA_AVULSA.equals(tipoNota);
    }
    
        public static boolean isConvencional(final TipoNota tipoNota) {
        return NOTA_CONVENCIONAL.equals(tipoNota);
    }
   
    public static boolean isAvulso(final TipoNota tipoNota) {
        return NOTA_AVULSA.equals(tipoNota);
    }
    
    /**
     * The letter match is case-sensitive, so "c", null or any unknown letter yields DEC_PRESTADOR
     * rather than null.
     */
    public static TipoNota of(final String id) {
        return Arrays.stream(TipoNota.values())
                .filter(tipoNota -> tipoNota.getValor().equals(id))
                .findFirst()
                .orElse(DEC_PRESTADOR);
    }    
}
