/*
 * Special tax regimes with byte ids 0 to 6 and descriptions. The two of() overloads resolve a
 * regime from either value but fall back to different constants.
 */
package br.com.zalleto.sfinge.enums.sia8;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum RegimeEspecialTributacao {
  NAOPOSSUI(Byte.valueOf("0"), "Não Possui"),
  MICROEMPRESAMUNICIPAL(Byte.valueOf("1"), "Microempresa municipal"),
  ESTIMATIVA(Byte.valueOf("2"), "Estimativa"),
  SOCIEDADEPROFISSIONAIS(Byte.valueOf("3"), "Sociedade de Profissionais"),
  COOPERATIVA(Byte.valueOf("4"), "Cooperativa"),
  MEI(Byte.valueOf("5"), "Microempresário Individual (MEI)"),
  MEEPP(Byte.valueOf("6"), "Microempresário e Empresa de Pequeno Porte (ME EPP)");

  @Getter
  private final Byte id;
  @Getter
  private final String descricao;

  /**
   * Reference comparison on Byte, which matches through the shared cached instances; null or an
   * unknown id gives NAOPOSSUI.
   */
  public static RegimeEspecialTributacao of(final Byte id) {
    return Arrays.stream(RegimeEspecialTributacao.values())
            .filter(regimeEspecialTributacao -> regimeEspecialTributacao.getId() == id)
            .findFirst()
            .orElse(NAOPOSSUI);
  }

  /**
   * Case-insensitive description match. An unknown description gives MEEPP, not NAOPOSSUI as in
   * the byte overload, and null throws NullPointerException.
   */
  public static RegimeEspecialTributacao of(final String descricao) {
    return Arrays.stream(RegimeEspecialTributacao.values())
            .filter(regimeEspecialTributacao -> regimeEspecialTributacao.getDescricao().equalsIgnoreCase(descricao.toUpperCase()))
            .findFirst()
            .orElse(MEEPP);
  }

}
