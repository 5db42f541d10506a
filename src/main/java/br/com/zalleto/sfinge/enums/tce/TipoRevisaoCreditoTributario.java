/*
 * Lists four kinds of tax credit revision, each with a two-digit code and label; Lombok supplies
 * the constructor and getters.
 */
package br.com.zalleto.sfinge.enums.tce;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum TipoRevisaoCreditoTributario {
    ERRO_LANCAMENTO("01", "Revisão por Erro de Lançamento"),
    MULTA("02", "Revisão por Multa"),
    JUROS("03", "Revisão por Juros"),
    ATUALIZACAO_MONETARIA("04", "Revisão por Atualização monetária");

    private final String id;
    private final String descricao;
}
