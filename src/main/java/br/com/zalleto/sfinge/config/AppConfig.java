/*
 * Publishes the Entidade and the RelacionamentoReceita list as beans, each obtained from
 * EntidadeService when the context builds it, so other components can inject these values instead
 * of calling the service themselves.
 */
package br.com.zalleto.sfinge.config;

import br.com.zalleto.sfinge.dto.sia.Entidade;
import br.com.zalleto.sfinge.dto.sia.RelacionamentoReceita;
import br.com.zalleto.sfinge.service.EntidadeService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@Slf4j
public class AppConfig {
    @Bean
    Entidade recuperarEntidade(EntidadeService entidadeService) {
        return entidadeService.recuperarEntidade();
    }
    @Bean
    List<RelacionamentoReceita> recuperarReceitasRelacionamento(EntidadeService entidadeService) {
        return entidadeService.recuperarRelacionamentos();
    }
}
