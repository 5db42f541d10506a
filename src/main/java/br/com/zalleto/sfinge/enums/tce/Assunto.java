/*
 * Lists the subjects that data is filed under: taxpayer and property registers, tax credit
 * postings and their revisions, write-offs, and daily collections with their reversals.
 */
package br.com.zalleto.sfinge.enums.tce;

public enum Assunto {

    CADASTRO_CONTRIBUINTE,
    CADASTRO_IMOBILIARIO,
    CADASTRO_PROPRIEDADE_IMOBILIARIA,
    LANCAMENTO_CREDITO_TRIBUTARIO,
    REVISAO_LANCAMENTO_CREDITO_TRIBUTARIO,
    BAIXA_CREDITO_TRIBUTARIO,
    DIARIO_ARRECADACAO,
    ESTORNO_DIARIO_ARRECADACAO,
    
}
