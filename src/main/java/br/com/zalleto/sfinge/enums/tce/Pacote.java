/*
 * Lists the two package kinds: tax data and invoices.
 */
package br.com.zalleto.sfinge.enums.tce;

public enum Pacote {
    TRIBUTARIO,
    NOTAS_FISCAIS
}
