/*
 * Hands out the entity record and the revenue relationship list straight from EntidadeRepository,
 * logging each call at trace level; neither method changes what the repository returns.
 */
package br.com.zalleto.sfinge.service;

import br.com.zalleto.sfinge.dto.sia.Entidade;
import br.com.zalleto.sfinge.dto.sia.RelacionamentoReceita;
import br.com.zalleto.sfinge.repository.EntidadeRepository;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class EntidadeService {

    private final EntidadeRepository entidadeRepository;

    public EntidadeService(EntidadeRepository entidadeRepository) {
        this.entidadeRepository = entidadeRepository;
    }

    public Entidade recuperarEntidade() {
        log.trace("Recuperando entidade...");
        return entidadeRepository.recuperarEntidade();
    }

    /**
     * Returns the repository's list as it comes, with no filtering here.
     */
    public List<RelacionamentoReceita> recuperarRelacionamentos() {
        log.trace("Recuperando relacionamento de receitas...");
        return entidadeRepository.recuperarRelacionamentos();
    }
}
