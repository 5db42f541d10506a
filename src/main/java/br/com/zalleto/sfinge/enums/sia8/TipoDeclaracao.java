/*
 * Declaration kinds with int ids 1 to 4 and descriptions. of() resolves an id, and two predicates
 * test for NORMAL and ADMINISTRADORA_CARTAO.
 */
package br.com.zalleto.sfinge.enums.sia8;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum TipoDeclaracao {

  NORMAL(1, "Geral"),
  OPERADORA_PLANO_SAUDE(2, "Operadoras de Plano de Saúde"),
  OPERADORA_LEASING(3, "Operadoras de Leasing"),
  ADMINISTRADORA_CARTAO(4, "Administradoras de cartões de crédito e débito");

  @Getter
  private final int id;
  @Getter
  private final String descricao;

  /**
   * Compares ids, which are unique, so it is equivalent to this == NORMAL.
   */
  public boolean isDeclaracaoNormal() {
    return NORMAL.getId() == this.id;
  }

  public boolean isAdministradorCartao() {
    return ADMINISTRADORA_CARTAO.getId() == this.id;
  }

  /**
   * Unknown ids such as 0 or 5 give NORMAL.
   */
  public static TipoDeclaracao of(final int id) {
    return Arrays.stream(TipoDeclaracao.values())
            .filter(tipoDeclaracao -> tipoDeclaracao.getId() == id)
            .findFirst()
            .orElse(TipoDeclaracao.NORMAL);
  }
  
}
