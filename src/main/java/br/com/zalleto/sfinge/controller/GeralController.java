/*
 * Serves GET /geral/entidade, answering 200 with the Entidade returned by EntidadeRepository.
 */
package br.com.zalleto.sfinge.controller;

import br.com.zalleto.sfinge.dto.sia.Entidade;
import br.com.zalleto.sfinge.repository.EntidadeRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/geral")
@RequiredArgsConstructor
public class GeralController {

    private final EntidadeRepository entidadeRepository;

    @GetMapping("/entidade")
    public ResponseEntity<Entidade> recuperarEntidade() {

        // Reads the repository on every request rather than injecting the Entidade bean that
        // AppConfig builds once.
        return ResponseEntity.ok(entidadeRepository.recuperarEntidade());
    }

}
