/*
 * Pairs a revenue code with its classification; Lombok supplies builder, accessors and equality.
 */
package br.com.zalleto.sfinge.dto.sia;

import br.com.zalleto.sfinge.enums.sia7.ClassificacaoReceita;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class RelacionamentoReceita {

    private Integer codigoReceita;
    private ClassificacaoReceita classificacaoReceita;

}
