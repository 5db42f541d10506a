/*
 * Lists property use types, each with a two-digit code and label; codes 01 to 06 name a use, while
 * 97 to 99 mark an extinguished registration and why.
 */
package br.com.zalleto.sfinge.enums.tce;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum TipoUtilizacaoImovel {
    RESIDENCIAL("01", "Residencial"),
    COMERCIAL("02", "Comercial"),
    INDUSTRIAL("03", "Industrial"),
    PRESTACAO_SERVICO("04", "Prestação de Serviço"),
    OUTROS("05", "Outros"),
    IMOVEL_RURAL("06", "Imóvel rural"),
    /**
     * Codes jump from 06 to 97, so a code cannot be derived from ordinal().
     */
    EXTINCAO_MUDANCA_INSCRICAO("97", "Extinção da Inscrição Imobiliária por mudança de número de Inscrição Imobiliária."),
    EXTINCAO_DESMEMBRAMENTO("98", "Extinção da Inscrição Imobiliária por fusão/desmembramento."),
    EXTINCAO_OUTROS("99", "Extinção da Inscrição Imobiliária outros motivos.");

    private final String id;
    private final String descricao;
}
