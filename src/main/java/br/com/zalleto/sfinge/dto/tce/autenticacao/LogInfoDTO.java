package br.com.zalleto.sfinge.dto.tce.autenticacao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Login details that e-Sfinge may attach to a token. No field is read, so any it sends is
 * skipped.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class LogInfoDTO {
}
