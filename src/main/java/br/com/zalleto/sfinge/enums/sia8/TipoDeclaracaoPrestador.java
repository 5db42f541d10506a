/*
 * Provider declaration kinds with Short values 0 to 2 and descriptions, resolved from a value by
 * of().
 */
package br.com.zalleto.sfinge.enums.sia8;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum TipoDeclaracaoPrestador {
  SIMPLIFICADA((short) 0, "Simplificada"),
  COMPLETA((short) 1, "Completa"),
  NAO_DECLARA((short) 2, "Não Declara");

  @Getter
  private final Short valor;
  @Getter
  private final String descricao;

  /**
   * Uses equals, so any Short with the same value matches; null or values outside 0 to 2 give
   * NAO_DECLARA.
   */
  public static TipoDeclaracaoPrestador of(final Short valor) {
    return Arrays.stream(TipoDeclaracaoPrestador.values())
            .filter(tipoDeclaracaoPrestador -> tipoDeclaracaoPrestador.getValor().equals(valor))
            .findFirst()
            .orElse(TipoDeclaracaoPrestador.NAO_DECLARA);
  }

}
