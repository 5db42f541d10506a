/*
 * Lists the reasons for cancelling an electronic service invoice, each with an unpadded numeric
 * string code.
 */
package br.com.zalleto.sfinge.enums.tce;

import lombok.Getter;

@Getter
public enum TipoCancelamentoNFSe {
    
    ERRO_EMISSAO("1", "Erro na Emissão da NFSe"),
    SERVICO_NAC_PRESTADO("2", "Serviço Não Prestado"),
    ERRO_ASSINATURA("3", "Erro de Assinatura"),
    DUPLICIDADE("4", "Duplicidade da NFSe"),
    ERRO_PROCESSAMENTO("5", "Erro de Processamento"),
    /**
     * Its code is "10", not "6", so the codes are not contiguous, and as text "10" sorts before
     * "2".
     */
    SUBSTITUICAO("10", "Substituição da NFSe");

    private final String id;
    private final String descricao;

    private TipoCancelamentoNFSe(final String id, final String descricao) {
        this.id = id;
        this.descricao = descricao;
    }
}
