/*
 * Lists revenue collection kinds, each with a zero-padded two-digit code from 01 to 05 and a
 * description, read through the Lombok-generated getId and getDescricao.
 */
package br.com.zalleto.sfinge.enums.tce;

import lombok.Getter;

@Getter
public enum TipoArrecadacao {
    
    PAGAMENTO_PRINCIPAL("01", "Pagamento Principal"),
    DACAO_PAGAMENTO_PRINCIPAL("02", "Dação em Pagamento Principal"),
    MULTA_JUROS("03", "Multa ou Juros"),
    OUTROS("04", "Outros"),
    PAGAMENTO_A_MAIOR("05", "Pagamento a maior");

    private final String id;
    private final String descricao;

    private TipoArrecadacao(final String id, final String descricao) {
        this.id = id;
        this.descricao = descricao;
    }
}
