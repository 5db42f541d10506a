/*
 * Holds an authentication token with the user's name, key, status, position, ug number, first and
 * last access values and log details; Lombok supplies accessors, constructors and a builder.
 */
package br.com.zalleto.sfinge.dto.tce.autenticacao;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TokenDTO {
    private String auth_token;
    private String chave;
    private String nomeUsuario;
    private Integer posicao;
    private Long primeiroAcesso;
    private String situacao;
    private Integer ug;
    private Long ultimoAcesso;
    private LogInfoDTO logInfoDTO;
}
