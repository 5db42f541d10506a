/*
 * Invoice statuses keyed by a one-letter string id and resolved by of().
 */
package br.com.zalleto.sfinge.enums.sia8;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum StatusNotaFiscal {
  NORMAL("N", "Normal"),
  CANCELADA("C", "Cancelada"),
  SUBSTITUIDA("S", "Substituída"),
  EXTRAVIADA("E", "Extraviada"),
  CANCELAMENTO_SOLICITADO("A", "Cancelamento Solicitado"),
  REJEITADA("R", "Rejeitada");

  @Getter
  private final String id;
  @Getter
  private final String descricao;

  /**
   * Exact, case-sensitive id match, for example "A" gives CANCELAMENTO_SOLICITADO; null or an
   * unknown id gives NORMAL.
   */
  public static StatusNotaFiscal of(final String id) {
    return Arrays.stream(StatusNotaFiscal.values())
            .filter(statusNotaFiscal -> statusNotaFiscal.getId().equals(id))
            .findFirst()
            .orElse(NORMAL);
  }

}
