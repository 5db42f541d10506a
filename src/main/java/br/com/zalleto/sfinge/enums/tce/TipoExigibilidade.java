/*
 * Lists how far a service's tax can be enforced, coded "1" to "7"; of decodes either a code or a
 * full description and defaults to EXIGIVEL.
 */
package br.com.zalleto.sfinge.enums.tce;

import br.com.zalleto.sfinge.Utils;

import java.util.Arrays;

import lombok.Getter;

@Getter
public enum TipoExigibilidade {
    
    EXIGIVEL("1", "Exigível"),
    NAO_INCIDENCIA("2", "Não incidência"),
    ISENCAO("3", "Isenção"),
    EXPORTACAO("4", "Exportação"),
    IMUNIDADE("5", "Imunidade"),
    EXIGIBILIDADE_SUSPENSA_JUDICIAL("6", "Exigibilidade Suspensa por Decisão Judicial"),
    EXIGIBILIDADE_SUSPENSA_ADM("7", "Exigibilidade Suspensa por Processo Administrativo");

    private final String id;
    private final String descricao;

    private TipoExigibilidade(final String id, final String descricao) {
        this.id = id;
        this.descricao = descricao;
    }

    /**
     * Null returns EXIGIVEL before Utils.contemLetras is called; when that call returns true, the
     * text must equal a description exactly, accents included, and otherwise it must equal a code.
     * For example, "3" gives ISENCAO, while "03", "Isencao" or any other unmatched input gives
     * EXIGIVEL.
     */
    public static TipoExigibilidade of(String exigibilidade) {
        // Verifica se está nulo
        if (exigibilidade == null) {
            return EXIGIVEL;
        }
        // Contém letras: busca pela descrição
        if (Utils.contemLetras(exigibilidade)) {
            return Arrays.stream(TipoExigibilidade.values())
                    .filter(tipo -> tipo.getDescricao().equals(exigibilidade))
                    .findFirst().orElse(EXIGIVEL);
        }
        // Busca pelo código
        return Arrays.stream(TipoExigibilidade.values())
                .filter(tipo -> tipo.getId().equals(exigibilidade))
                .findFirst().orElse(EXIGIVEL);
    }
}
