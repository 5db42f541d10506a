/*
 * Pages through GrSfingeLog records for one referencia via GET /logs, optionally narrowed to one
 * assunto and ordered by id descending, returning Spring Data's Page with the requested slice and
 * its totals.
 */
package br.com.zalleto.sfinge.controller;

import br.com.zalleto.sfinge.model.GrSfingeLog;
import br.com.zalleto.sfinge.repository.GrSfingeLogRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/logs")
@RequiredArgsConstructor
public class LogController {

    private final GrSfingeLogRepository grSfingeLogRepository;

    /**
     * referencia is required, so a request without it is rejected with 400 before this method
     * runs; page and size default to the first ten records.
     */
    @GetMapping
    public ResponseEntity<Page<GrSfingeLog>> pesquisar(@RequestParam Integer referencia,
                                                       @RequestParam(required = false) String assunto,
                                                       @RequestParam(defaultValue = "0") int page,
                                                       @RequestParam(defaultValue = "10") int size) {

        // page is zero-based: page=2 with size=10 asks for records 21 to 30; a negative page or a
        // size below one makes PageRequest.of throw.
        Pageable pageable = PageRequest.of(page, size);

        // A null, empty or whitespace-only assunto counts as absent and lists every assunto; a
        // non-blank value is passed to the query as given, without trimming.
        if (assunto != null && !assunto.trim().isEmpty()) {
            return ResponseEntity.ok(grSfingeLogRepository.findByReferenciaLsgAndAssuntoLsgOrderByIdDesc(referencia, assunto, pageable));
        } else {
            return ResponseEntity.ok(grSfingeLogRepository.findByReferenciaLsgOrderByIdDesc(referencia, pageable));
        }
    }
}
