/*
 * Who withholds the tax: each constant has a byte id, a one-letter code and a description. of()
 * resolves either the id or the code and defaults to TOMADOR.
 */
package br.com.zalleto.sfinge.enums.sia8;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum ResponsavelRetencao {
  TOMADOR(Byte.valueOf("1"), "T", "Tomador"),
  INTERMEDIARIO(Byte.valueOf("2"), "I", "Intermediário");

  @Getter
  private final Byte id;
  @Getter
  private final String code;
  @Getter
  private final String descricao;

  public static ResponsavelRetencao of(final Byte id) {
    return Arrays.stream(ResponsavelRetencao.values())
            .filter(responsavelRetencao -> responsavelRetencao.getId() == id)
            .findFirst()
            .orElse(TOMADOR);
  }

  /**
   * Exact, case-sensitive code match, so "I" gives INTERMEDIARIO while "i" or null gives TOMADOR.
   */
  public static ResponsavelRetencao of(final String codigo) {
    return Arrays.stream(ResponsavelRetencao.values())
            .filter(responsavelRetencao -> responsavelRetencao.getCode().equals(codigo))
            .findFirst()
            .orElse(TOMADOR);
  }

}
