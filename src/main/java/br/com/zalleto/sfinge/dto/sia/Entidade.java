/*
 * Lombok data holder for an entity's name, CNPJ, CEP and IBGE code, built through the builder or
 * setters.
 */
package br.com.zalleto.sfinge.dto.sia;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Entidade {

    private String nome;
    private String cnpj;
    private String cep;
    private String ibge;
}
