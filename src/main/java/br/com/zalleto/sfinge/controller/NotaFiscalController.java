/*
 * Exposes the nota fiscal batch endpoints under /notafiscal, each a thin pass-through that hands
 * its path value to NotaFiscalService and answers 200 with whatever the service returns. This
 * class keeps no state and checks no call order among iniciarEnvio, enviar and finalizar, leaving
 * both to the service.
 */
package br.com.zalleto.sfinge.controller;

import br.com.zalleto.sfinge.dto.tce.tributario.ConsultaLoteDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.RetornoEnviarDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.RetornoInicioEnvioDTO;
import br.com.zalleto.sfinge.service.NotaFiscalService;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/notafiscal")
@RequiredArgsConstructor
public class NotaFiscalController {
    private final NotaFiscalService notaFiscalService;

    /**
     * numeroLote binds as Long here, while the tributario endpoint uses Integer; a non-numeric
     * path segment fails conversion with 400.
     */
    @GetMapping("/consultarPorNumeroLote/{numeroLote}")
    public ResponseEntity<ConsultaLoteDTO> consultarPorNumeroLote(@PathVariable Long numeroLote) {
        ConsultaLoteDTO dto = notaFiscalService.consultarPorNumeroLote(numeroLote);
        return ResponseEntity.ok(dto);
    }

    /**
     * Returns the service's RetornoInicioEnvioDTO for the given referencia as the response body.
     */
    @GetMapping("/iniciarEnvio/{referencia}")
    public ResponseEntity<RetornoInicioEnvioDTO> iniciarEnvio(@PathVariable Integer referencia) {
        RetornoInicioEnvioDTO dto = notaFiscalService.iniciarEnvio(referencia);
        return ResponseEntity.ok(dto);
    }

    /**
     * Replies with an empty 200 body; only an exception from the service changes the response
     * status.
     */
    @PostMapping("/enviar/{referencia}")
    public ResponseEntity<Void> enviar(@PathVariable Integer referencia) {
        notaFiscalService.enviar(referencia);
        return ResponseEntity.ok().build();
    }

    /**
     * Delegates to finalizarEnvio and returns its RetornoEnviarDTO as the body.
     */
    @PostMapping("/finalizar/{referencia}")
    public ResponseEntity<RetornoEnviarDTO> finalizar(@PathVariable Integer referencia) {
        RetornoEnviarDTO dto = notaFiscalService.finalizarEnvio(referencia);
        return ResponseEntity.ok(dto);
    }
}
