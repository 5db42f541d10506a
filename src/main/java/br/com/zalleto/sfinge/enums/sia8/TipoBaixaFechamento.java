/*
 * Write-off kinds for closing, with numeric codes and uppercase descriptions; of() resolves a code
 * to its kind.
 */
package br.com.zalleto.sfinge.enums.sia8;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum TipoBaixaFechamento {

    BAIXA_POR_PAGAMENTO_NORMAL(0,  "BAIXA POR PAGAMENTO NORMAL"),
    BAIXA_PAGAMENTO_DUPLICADO_PAGAMENTO_MAIOR(1,  "BAIXA POR PAGAMENTO DUPLICADO/PAGAMENTO MAIOR"),
    BAIXA_POR_PARCELAMENTO(2,  "BAIXA POR PARCELAMENTO"),
    CANCELAMENTO(3,  "BAIXA POR CANCELAMENTO"),
    RESTITUICAO_VALORES(4,  "RESTITUICAO DE VALORES"),
    SUSPENSAO(5,  "BAIXA POR SUSPENSAO"),
    COMPENSACAO_VALORES(6,  "BAIXA POR COMPENSACAO DE VALORES"),
    /**
     * Codes skip 7, so this entry uses 8.
     */
    ISENSAO(8,  "BAIXA POR ISENCAO");

    @Getter
    private int codigo;
    @Getter
    private String descricao;

    /**
     * Linear scan by code. 7, or any other code without a constant such as -1, returns
     * BAIXA_POR_PAGAMENTO_NORMAL rather than null.
     */
    public static TipoBaixaFechamento of(int codigo) {
        return Arrays.stream(TipoBaixaFechamento.values())
                .filter(tipo -> tipo.getCodigo() == codigo)
                .findFirst()
                .orElse(TipoBaixaFechamento.BAIXA_POR_PAGAMENTO_NORMAL);
    }

}
