/*
 * Two contributor kinds with no attached codes; only their names and ordinals distinguish them.
 */
package br.com.zalleto.sfinge.enums.sia8;

public enum TipoContribuinte {
  FISICA, JURIDICA
}
