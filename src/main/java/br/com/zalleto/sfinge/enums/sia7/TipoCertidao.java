/*
 * Certificate kinds, each with a one-letter type code and a description. Three kinds share code
 * "C", so the code does not identify a single constant.
 */
package br.com.zalleto.sfinge.enums.sia7;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoCertidao {
    EXECUCAO_FISCAL("E", "Execução Fiscal"),
    PROTESTO_CARTORIO("C", "Protesto Cartório"),
    SERASA("C", "Serasa"),
    CHEQUE_EXPRESS("C", "Cheque Express");

    private final String tipo;
    private final String descricao;
}
