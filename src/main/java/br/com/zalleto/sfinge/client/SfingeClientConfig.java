/*
 * Provides the Feign configuration named by NotasFiscaisClient and TributarioClient: full logging,
 * and an interceptor that attaches an authentication token. The interceptor reads the token from
 * the shared SfingeHolder bean and logs in through AutenticacaoClient when it is absent. It stores
 * the result there, so both clients reuse one token.
 */
package br.com.zalleto.sfinge.client;

import br.com.zalleto.sfinge.dto.tce.autenticacao.TokenDTO;
import br.com.zalleto.sfinge.exception.ZalletoException;

import feign.RequestInterceptor;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.http.ResponseEntity;

@Slf4j
public class SfingeClientConfig {

    /**
     * Level FULL logs headers, bodies and metadata of each request and response.
     */
    @Bean
    feign.Logger.Level feignLoggerLevel() {
        return feign.Logger.Level.FULL;
    }

    @Bean
    RequestInterceptor interceptor(SfingeHolder sfingeHolder,
                                   AutenticacaoClient autenticacaoClient,
                                   @Value("${sfinge.codigoAcesso}") String codigoAcesso,
                                   @Value("${sfinge.senha}") String senha,
                                   @Value("${sfinge.tokenAmbiente}") String tokenAmbiente,
                                   @Value("${sfinge.codigoUg}") Integer codigoUg) {
        return request -> {
            // Login happens only while no token is held. After that the stored token is reused for
            // every request, until FeignErrorDecoder drops it on a 401.
            if (sfingeHolder.getToken() == null) {
                log.trace("Token inválido/ausente, autenticando no e-sfinge...");
                ResponseEntity<TokenDTO> tokenRes = autenticacaoClient.login(codigoUg, tokenAmbiente, codigoAcesso, senha);
                // A null response or an empty body aborts the outgoing request with
                // ZalletoException, and nothing is stored, so the next request tries the login
                // again.
                if (tokenRes == null || tokenRes.getBody() == null) {
                    throw new ZalletoException("Não foi possível fazer a autenticação no e-sfinge");
                }
                TokenDTO body = tokenRes.getBody();
                sfingeHolder.setToken(body);
                log.debug("Autenticação concluída, token salvo");
            }
            // Reads the token back from the holder rather than from body, so requests that skip
            // the login branch and those that log in take the key from the same place.
            request.header("AUTH_TOKEN", sfingeHolder.getToken().getChave());
        };
    }
}
