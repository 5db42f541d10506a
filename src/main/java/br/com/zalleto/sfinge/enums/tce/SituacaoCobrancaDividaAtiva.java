/*
 * Enumerates collection statuses of active debt, each with a two-digit code and a description that
 * also says which collection kinds the status applies to; of decodes a stored code.
 */
package br.com.zalleto.sfinge.enums.tce;

import java.util.Arrays;

import lombok.Getter;

@Getter
public enum SituacaoCobrancaDividaAtiva {
    
    ATIVO("01", "Ativo"),
    SUSPENSO("02", "Suspenso"),
    CANCELADO("03", "Cancelado (apenas para Protesto e Parcelamento)"),
    QUITADO("04", "Quitado (para todos os tipos de cobrança. Na Execução Fiscal, considerar quitado quando há extinção pelo pagamento) "),
    RETIRADO("05", "Retirado (apenas para Protesto Extrajudicial)"),
    EXTINTA("06", "Extinta por outros motivos (apenas para Execução Fiscal)"),
    EXTINCAO_PARCIAL("07", "Extinção parcial (apenas para Execução Fiscal)"),
    ATUALIZACAO_DADOS("08", "Atualização de dados"),
    ERRO_SISTEMA("09", "Cancelado por erro de sistema");
    
    private final String id;
    private final String descricao;

    private SituacaoCobrancaDividaAtiva(final String id, final String descricao) {
        this.id = id;
        this.descricao = descricao;
    }

    /**
     * Despite the parameter name, the argument is matched against each constant's two-digit id,
     * not its description; the match is exact, so "1" instead of "01", null or an unknown code
     * returns ERRO_SISTEMA.
     */
    public static SituacaoCobrancaDividaAtiva of(final String descricao) {
        return Arrays.stream(SituacaoCobrancaDividaAtiva.values())
                .filter(situacaoCobrancaDividaAtiva -> situacaoCobrancaDividaAtiva.getId().equals(descricao))
                .findFirst()
                .orElse(ERRO_SISTEMA);
    }
}
