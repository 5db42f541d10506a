/*
 * Lists tax benefit kinds, each with a two-digit code and a description.
 */
package br.com.zalleto.sfinge.enums.tce;

import lombok.Getter;

@Getter
public enum TipoBeneficioFiscal {
    
    IMUNIDADE("01", "Imunidade"),
    ISENCAO("02", "Isenção"),
    REDUCAO_BASE_CALCULO("03", "Redução de Base de Cálculo"),
    REDUCAO_ALIQUOTA("04", "Redução de Alíquota"),
    OUTROS_BENEFICIOS_FISCAIS("05", "Outros Benefícios Fiscais"),
    /**
     * The code jumps from 05 to 09, so the no-benefit case does not follow the others in sequence.
     */
    SEM_BENEFICIOS_FISCAIS("09", "Sem Benefícios Fiscais");

    private final String id;
    private final String descricao;

    private TipoBeneficioFiscal(final String id, final String descricao) {
        this.id = id;
        this.descricao = descricao;
    }
}
