/*
 * Lists the ways a tax credit gets recorded: a new posting, balances from earlier years, active
 * debt, balances brought in by a system migration, or a transfer between taxpayers. Each has a
 * two-digit code from 01 to 05.
 */
package br.com.zalleto.sfinge.enums.tce;

import lombok.Getter;

@Getter
public enum TipoOperacaoCredito {
    
    LANCAMENTO("01", "Lançamento"),
    IMPLANTACAO_SALDOS_EXERCICIOS_ANTERIORES("02", "Implantação de Saldos de Exercícios Anteriores"),
    DIVIDA_ATIVA("03", "Dívida Ativa (Inscrição ou Saldos)"),
    IMPLANTACAO_SALADOS_MIGRACAO_TI("04", "Implantação de Saldos em virtude de migração de Sistema de TI"),
    TRANFERENCIA_CONTRIBUINTE("05", "Transferência de crédito tributário de um contribuinte para outro");

    private final String id;
    private final String descricao;

    private TipoOperacaoCredito(final String id, final String descricao) {
        this.id = id;
        this.descricao = descricao;
    }
}
