/*
 * Declares the e-sfinge login call against the configured base URL. It names no configuration
 * class, so the token interceptor in SfingeClientConfig is not attached to it, and the interceptor
 * can call it without needing a token first.
 */
package br.com.zalleto.sfinge.client;

import br.com.zalleto.sfinge.dto.tce.autenticacao.TokenDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "autenticacao-client", url = "${sfinge.base-url}")
public interface AutenticacaoClient {

    /**
     * Sends codigoUg and tokenAmbiente as query parameters and the credentials as headers; the
     * returned TokenDTO body is what the interceptor stores.
     */
    @PostMapping("/autenticacao/login")
    ResponseEntity<TokenDTO> login(
            @RequestParam("codigoUg") Integer codigoUg,
            @RequestParam("tokenAmbiente") String tokenAmbiente,
            @RequestHeader("codigoAcesso") String codigoAcesso,
            @RequestHeader("senha") String senha
    );
}
