/*
 * Enumerates the reasons a tax credit can be written off, each with a zero-padded two-digit code
 * from 01 to 13 and a description, read through Lombok getters.
 */
package br.com.zalleto.sfinge.enums.tce;

import lombok.Getter;

@Getter
public enum TipoBaixa {
    
    ISENCAO("01", "Isenção"),
    REMISSAO("02", "Remissão"),
    CANCELAMENTO("03", "Cancelamento"),
    ANISTIA("04", "Anistia"),
    PRESCRICAO("05", "Prescrição"),
    DESCONTOS_CONCEDIDOS("06", "Descontos Concedidos"),
    COMPENSACAO("07", "Compensação"),
    DECISAO_ADMINISTRATIVA("08", "Decisão Administrativa"),
    DECISAO_JUDICIAL("09", "Decisão Judicial"),
    INSCRICAO_DIVIDA_ATIVA("10", "Inscrição em Dívida Ativa"),
    OUTROS("11", "Outros"),
    ZERAR_SALDO_MIGRACAO("12", "Zerar saldo em virtude de migração de Sistema de TI"),
    /**
     * Its description is word for word the one of TRANFERENCIA_CONTRIBUINTE in
     * TipoOperacaoCredito, but there the code is 05 and here it is 13.
     */
    TRANSFERENCIA_CONTRIBUINTE("13", "Transferência de crédito tributário de um contribuinte para outro");

    private final String id;
    private final String descricao;

    private TipoBaixa(final String id, final String descricao) {
        this.id = id;
        this.descricao = descricao;
    }
}
