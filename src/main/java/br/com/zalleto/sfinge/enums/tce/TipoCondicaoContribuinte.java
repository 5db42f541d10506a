/*
 * Lists the tax conditions a taxpayer can be in, with two-digit codes; immunity is split by
 * constitutional basis into codes 05 to 07.
 */
package br.com.zalleto.sfinge.enums.tce;

import lombok.Getter;

@Getter
public enum TipoCondicaoContribuinte {
    
    TRIBUTADO("01", "Tributado"),
    /**
     * Marked deprecated, so any use draws a compiler warning, while its code 02 keeps its place
     * between 01 and 03.
     */
    @Deprecated
    IMUNE("02", "Imune (Outras Imunidades)"),
    ISENTO("03", "Isento"),
    OUTROS("04", "Outros"),
    IMUNIDADE_RECIPROCA("05", "Imunidade Recíproca (CF/1988, art. 150, VI, a)"),
    IMUNIDADE_RELIGIOSA("06", "Imunidade Religiosa (CF/1988, art. 150, VI, b)"),
    IMUNIDADE_ENTIDADE("07", "Imunidade de Entidades (CF/1988, art. 150, VI, c)");

    private final String id;
    private final String descricao;

    private TipoCondicaoContribuinte(final String id, final String descricao) {
        this.id = id;
        this.descricao = descricao;
    }

}
