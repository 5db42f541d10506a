/*
 * Exposes the tributario batch endpoints under /tributario and lets clients read or replace the
 * TributarioProperties switches at runtime. The batch endpoints hand the referencia or numeroLote
 * path value to TributarioService and answer 200. Apart from the injected properties bean, the
 * class keeps no state; that bean is shared with every other component that injects it, so a
 * config update reaches them immediately.
 */
package br.com.zalleto.sfinge.controller;

import br.com.zalleto.sfinge.config.TributarioProperties;
import br.com.zalleto.sfinge.dto.tce.tributario.ConsultaLoteDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.RetornoEnviarDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.RetornoInicioEnvioDTO;
import br.com.zalleto.sfinge.service.TributarioService;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/tributario")
@RequiredArgsConstructor
public class TributarioController {
    private final TributarioService tributarioService;
    /**
     * The same singleton Spring bound from configuration; GET /config serialises it and POST
     * /config mutates it.
     */
    private final TributarioProperties tributarioProperties;

    @GetMapping("/config")
    public ResponseEntity<TributarioProperties> getConfig() {
        return ResponseEntity.ok(tributarioProperties);
    }

    /**
     * Jackson builds newConfig as a fresh TributarioProperties, so any flag left out of the JSON
     * keeps its field default of true; posting {"enviarCdas":false} switches enviarCdas off and
     * turns every other flag back on rather than leaving them as they were.
     */
    @PostMapping("/config")
    public ResponseEntity<Void> updateConfig(@RequestBody TributarioProperties newConfig) {
        // Fields are copied one by one onto the injected bean instead of replacing the object,
        // because other components hold a reference to this instance; a flag added to
        // TributarioProperties also needs a line here, or updates will skip it.
        tributarioProperties.setEnviarContribuintes(newConfig.isEnviarContribuintes());
        tributarioProperties.setEnviarImoveis(newConfig.isEnviarImoveis());
        tributarioProperties.setEnviarProprietarios(newConfig.isEnviarProprietarios());
        tributarioProperties.setEnviarCdas(newConfig.isEnviarCdas());
        tributarioProperties.setEnviarBaixas(newConfig.isEnviarBaixas());
        tributarioProperties.setEnviarParcelamentos(newConfig.isEnviarParcelamentos());
        tributarioProperties.setEnviarProtestos(newConfig.isEnviarProtestos());
        tributarioProperties.setEnviarExecucoes(newConfig.isEnviarExecucoes());
        tributarioProperties.setEnviarLancamentosAtuais(newConfig.isEnviarLancamentosAtuais());
        tributarioProperties.setEnviarLancamentosAnteriores(newConfig.isEnviarLancamentosAnteriores());
        tributarioProperties.setEnviarDiario(newConfig.isEnviarDiario());
        tributarioProperties.setEnviarPrescricoes(newConfig.isEnviarPrescricoes());
        tributarioProperties.setEnviarRevisoes(newConfig.isEnviarRevisoes());
        tributarioProperties.setEnviarEstornos(newConfig.isEnviarEstornos());
        tributarioProperties.setEnviarSituacaoParcelamentos(newConfig.isEnviarSituacaoParcelamentos());
        tributarioProperties.setEnviarSituacaoProtestos(newConfig.isEnviarSituacaoProtestos());
        tributarioProperties.setEnviarSituacaoExecucoes(newConfig.isEnviarSituacaoExecucoes());
        return ResponseEntity.ok().build();
    }

    /**
     * numeroLote binds as Integer, so a value above Integer.MAX_VALUE or a non-numeric segment
     * fails conversion with 400.
     */
    @GetMapping("/consultarPorNumeroLote/{numeroLote}")
    public ResponseEntity<ConsultaLoteDTO> consultarPorNumeroLote(@PathVariable Integer numeroLote) {
        ConsultaLoteDTO dto = tributarioService.consultarPorNumeroLote(numeroLote);
        return ResponseEntity.ok(dto);
    }

    @GetMapping("/iniciarEnvio/{referencia}")
    public ResponseEntity<RetornoInicioEnvioDTO> iniciarEnvio(@PathVariable Integer referencia) {
        RetornoInicioEnvioDTO dto = tributarioService.iniciarEnvio(referencia);
        return ResponseEntity.ok(dto);
    }

    /**
     * Hands referencia to the service and replies 200 with no body.
     */
    @PostMapping("/enviar/{referencia}")
    public ResponseEntity<Void> enviar(@PathVariable Integer referencia) {
        tributarioService.enviar(referencia);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/finalizar/{referencia}")
    public ResponseEntity<RetornoEnviarDTO> finalizar(@PathVariable Integer referencia) {
        RetornoEnviarDTO dto = tributarioService.finalizarEnvio(referencia);
        return ResponseEntity.ok(dto);
    }

    /**
     * assunto is taken verbatim from the path and passed with referencia to the service; the
     * response is an empty 200 even though the declared type is RetornoEnviarDTO.
     */
    @PostMapping("/descartar/{referencia}/{assunto}")
    public ResponseEntity<RetornoEnviarDTO> descartar(@PathVariable Integer referencia, @PathVariable String assunto) {
        tributarioService.descartar(referencia, assunto);
        return ResponseEntity.ok().build();
    }

    /**
     * Calls TributarioService.validar and, like descartar, returns an empty 200 body.
     */
    @PostMapping("/validar-lotes/{referencia}")
    public ResponseEntity<RetornoEnviarDTO> validarLotes(@PathVariable Integer referencia) {
        tributarioService.validar(referencia);
        return ResponseEntity.ok().build();
    }
}
