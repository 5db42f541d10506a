/*
 * Holds one write-off record as it moves between JSON and Java. Jackson maps each field to a JSON
 * property of the same name. Lombok generates the accessors, equals, hashCode, toString, a
 * builder, and both constructors.
 */
package br.com.zalleto.sfinge.dto.tce.tributario;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BaixaCreditoTributarioV5DTO {

  /**
   * Years and codes are kept as strings, so leading zeros and exact text pass through unchanged.
   */
  @JsonProperty("anoLancamentoCreditoTributario")
  private String anoLancamentoCreditoTributario;

  @JsonProperty("anoLancamentoCreditoTributarioDividaAtiva")
  private String anoLancamentoCreditoTributarioDividaAtiva;

  @JsonProperty("codigoLancamentoCreditoTributario")
  private String codigoLancamentoCreditoTributario;

  @JsonProperty("codigoLancamentoCreditoTributarioDividaAtiva")
  private String codigoLancamentoCreditoTributarioDividaAtiva;

  @JsonProperty("codigoSequencialOperacaoBaixa")
  private String codigoSequencialOperacaoBaixa;

  /**
   * Reads and writes as year-month-day joined by hyphens; other layouts fail to parse.
   */
  @JsonProperty("dataBaixa")
  @JsonFormat(pattern = "yyyy-MM-dd")
  private LocalDate dataBaixa;

  @JsonProperty("indicativoEstornoBaixa")
  private String indicativoEstornoBaixa;

  @JsonProperty("motivoBaixa")
  private String motivoBaixa;

  @JsonProperty("numeroCpfResponsavelOperacao")
  private String numeroCpfResponsavelOperacao;

  @JsonProperty("tipoBaixa")
  private String tipoBaixa;

  /**
   * Kept as a string, so no numeric parsing or rounding applies during serialization.
   */
  @JsonProperty("valorOperacaoBaixa")
  private String valorOperacaoBaixa;

}
