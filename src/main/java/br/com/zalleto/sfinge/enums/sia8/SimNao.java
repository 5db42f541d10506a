/*
 * Yes/no value carrying a character, a description, a Boolean and a byte. The of() overloads read
 * each form back, with blank or unknown input defaulting to SIM, while ofNot defaults to NAO.
 */
package br.com.zalleto.sfinge.enums.sia8;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import lombok.Getter;

public enum SimNao {
  SIM('S', "Sim", true, Byte.valueOf("1")), NAO('N', "Não", false, Byte.valueOf("2"));

  private SimNao(final Character code, final String descricao, final Boolean booleanValue, final Byte byteValue) {
    this.code = code;
    this.descricao = descricao;
    this.booleanValue = booleanValue;
    this.byteValue = byteValue;
  }

  public Boolean booleanValue() {
    return booleanValue;
  }

  @Getter
  private final Character code;
  @Getter
  private final String descricao;
  private final Boolean booleanValue;
  @Getter
  private final Byte byteValue;

  /**
   * Only 'N' gives NAO; null, whitespace such as ' ', and any other character, even 'n', give SIM.
   */
  public static SimNao of(final Character code) {
    if (Objects.nonNull(code) && StringUtils.isNotBlank(code.toString())) {
      return (NAO.code.equals(code) ? NAO : SIM);
    }
    return SIM;
  }

  public static SimNao of(final Byte code) {
    return Objects.equals(NAO.byteValue, code) ? NAO : SIM;
  }

  /**
   * Mirror of of(Character): only 'S' gives SIM, and everything else, including null, gives NAO.
   */
  public static SimNao ofNot(final Character code) {
    if (Objects.nonNull(code) && StringUtils.isNotBlank(code.toString())) {
      return (SIM.code.equals(code) ? SIM : NAO);
    }
    return NAO;
  }

  /**
   * Unboxes the argument, so null throws NullPointerException.
   */
  public static SimNao of(final Boolean value) {
    return value ? SimNao.SIM : SimNao.NAO;
  }

}
