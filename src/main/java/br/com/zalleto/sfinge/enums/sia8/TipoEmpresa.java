/*
 * Enumerates company types, each with a short numeric code from 0 to 10 and a display description;
 * Lombok generates getCodigo and getDescricao, and of turns a stored code back into a constant.
 */
package br.com.zalleto.sfinge.enums.sia8;

import java.util.Arrays;
import java.util.Objects;

import lombok.Getter;

@Getter
public enum TipoEmpresa {
    
    INDIVIDUAL((short) 0, "Individual"),
    LTDA((short) 1, "LTDA"),
    SOCIEDADE_ANONIMA((short) 2, "Sociedade Anônima"),
    OUTRAS_ENTIDADES((short) 3, "Outras Entidades Empresariais"),
    ADM_PUBLICA((short) 4, "Administração Pública"),
    ENT_SEM_FINS_LUCRATIVOS((short) 5, "Entidades sem Fins Lucrativos"),
    ORG_INTERNACIONAIS((short) 6, "Organizações Internacionais e Outras Instituições Extraterritoriais"),
    COOPERATIVA((short) 7, "Cooperativa"),
    MEI((short) 8, "Microempreendedor Individual - MEI"),
    EIRELI((short) 9, "Empresa Individual de Responsabilidade Limitada - EIRELI"),
    PRODUTOR_RURAL((short) 10, "Produtor Rural");
    
    private final Short codigo;
    private final String descricao;

    private TipoEmpresa(final Short codigo, final String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code equals the
     * argument; Objects.equals accepts a null argument without throwing, so null or a code outside
     * the range, such as 11, yields null rather than a default.
     */
    public static TipoEmpresa of(Short sigla) {
        return Arrays.stream(TipoEmpresa.values()).filter(t -> Objects.equals(t.getCodigo(), sigla)).findFirst().orElse(null);
    }
}
