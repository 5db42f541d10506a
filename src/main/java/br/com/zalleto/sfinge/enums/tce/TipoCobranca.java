/*
 * Lists the three debt collection methods, coded "1" to "3"; the SituacaoCobrancaDividaAtiva
 * descriptions refer to these methods.
 */
package br.com.zalleto.sfinge.enums.tce;

import lombok.Getter;

@Getter
public enum TipoCobranca {
    
    PROTESTO_EXTRAJUDICIAL("1", "Protesto Extrajudicial"),
    EXECUCAO_FISCAL("2", "Execução Fiscal"),
    PARCELAMENTO("3", "Parcelamento");

    private final String id;
    private final String descricao;

    private TipoCobranca(final String id, final String descricao) {
        this.id = id;
        this.descricao = descricao;
    }

}
