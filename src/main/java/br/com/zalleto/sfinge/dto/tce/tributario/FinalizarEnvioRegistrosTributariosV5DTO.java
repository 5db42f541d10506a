/*
 * Holds a package key and one count per kind of record, exposed to Jackson under the exact JSON
 * names set on each field. Lombok generates the accessors, equals, hashCode, toString, a builder
 * and both constructors, so callers can build it fluently and Jackson can create and fill it.
 */
package br.com.zalleto.sfinge.dto.tce.tributario;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FinalizarEnvioRegistrosTributariosV5DTO {

    @JsonProperty("chavePacote")
    private String chavePacote;

    /**
     * Each count is a String, so a value of "12" is written as the JSON string "12" rather than a
     * number, and nothing here checks that it is numeric.
     */
    @JsonProperty("quantidadeBaixaCreditosTributarios")
    private String quantidadeBaixaCreditosTributarios;

    @JsonProperty("quantidadeCadastroContribuinte")
    private String quantidadeCadastroContribuinte;

    @JsonProperty("quantidadeCadastroImobiliario")
    private String quantidadeCadastroImobiliario;

    @JsonProperty("quantidadeCadastroPropriedadeImobiliaria")
    private String quantidadeCadastroPropriedadeImobiliaria;

    @JsonProperty("quantidadeCertidaoDividaAtiva")
    private String quantidadeCertidaoDividaAtiva;

    @JsonProperty("quantidadeCobrancaDividaAtiva")
    private String quantidadeCobrancaDividaAtiva;

    @JsonProperty("quantidadeDiarioGeralArrecadacao")
    private String quantidadeDiarioGeralArrecadacao;

    @JsonProperty("quantidadeEstornoReceitaDiarioGeralArrecadacao")
    private String quantidadeEstornoReceitaDiarioGeralArrecadacao;

    @JsonProperty("quantidadeInicioPrazoPrescricional")
    private String quantidadeInicioPrazoPrescricional;

    @JsonProperty("quantidadeLancamentoCreditosTributarios")
    private String quantidadeLancamentoCreditosTributarios;

    @JsonProperty("quantidadeRevisaoValorLancamentoCreditos")
    private String quantidadeRevisaoValorLancamentoCreditos;

    @JsonProperty("quantidadeSituacaoCobrancaDividaAtiva")
    private String quantidadeSituacaoCobrancaDividaAtiva;

}
