/*
 * ISS exigibility values, each with a byte id and a description. The of() lookups accept either
 * one and fall back to EXIGIVEL. Two static helpers group four values as free of exigibility, and
 * an instance check picks out the two suspended ones.
 */
package br.com.zalleto.sfinge.enums.sia8;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum ExigibilidadeISS {
  EXIGIVEL(Byte.valueOf("1"), "Exigível"),
  NAOINCIDENCIA(Byte.valueOf("2"), "Não Incidência"),
  ISENCAO(Byte.valueOf("3"), "Isenção"),
  EXPORTACAO(Byte.valueOf("4"), "Exportação"),
  IMUNIDADE(Byte.valueOf("5"), "Imunidade"),
  EXIBILIDADESUSPENSADJ(Byte.valueOf("6"), "Exigibilidade Suspensa por Decisão Judicial"),
  EXIBILIDADESUSPENSAPA(Byte.valueOf("7"), "Exigibilidade Suspensa por Processo Administrativo");

  @Getter
  private final Byte id;
  @Getter
  private final String descricao;

  /**
   * Compares ids with ==, that is, by reference. Autoboxed and Byte.valueOf values share cached
   * instances, so Byte.valueOf("4") gives EXPORTACAO, while null or an id outside 1 to 7 gives
   * EXIGIVEL.
   */
  public static ExigibilidadeISS of(final Byte id) {
    return Arrays.stream(ExigibilidadeISS.values())
            .filter(exigibilidadeISS -> exigibilidadeISS.getId() == id)
            .findFirst()
            .orElse(EXIGIVEL);
  }
  
  /**
   * Descriptions match ignoring case, accents included, so "isenção" gives ISENCAO; null throws
   * NullPointerException.
   */
  public static ExigibilidadeISS of(final String descricao) {
    return Arrays.stream(ExigibilidadeISS.values())
            .filter(exigibilidadeISS -> exigibilidadeISS.getDescricao().equalsIgnoreCase(descricao.toUpperCase()))
            .findFirst()
            .orElse(EXIGIVEL);
  }

  public static List<ExigibilidadeISS> getExigibilidadeLivreISS() {
    return List.of(NAOINCIDENCIA, ISENCAO, EXPORTACAO, IMUNIDADE);
  }
  
  /**
   * Returns false for EXIGIVEL and both suspended values. Null throws NullPointerException because
   * List.of lists reject null in contains.
   */
  public static boolean isExigibilidadeLivreISS(ExigibilidadeISS exigibilidade) {
    return getExigibilidadeLivreISS().contains(exigibilidade);
  }

  public boolean isExibilidadeComProcesso() {
    return Objects.equals(this, EXIBILIDADESUSPENSADJ) || Objects.equals(this, EXIBILIDADESUSPENSAPA);
  }

}
