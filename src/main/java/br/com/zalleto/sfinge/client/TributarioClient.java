/*
 * Declares the tributario endpoints, which get the same token interceptor and logging as
 * NotasFiscaisClient. Every method takes an unannotated URI as its first argument. Feign uses that
 * URI as the target host instead of the configured base URL, so callers pick the server on each
 * call while the paths stay fixed. Besides the batch lookup by number, the methods start a send
 * for a month, send records or discard them by Assunto under a chavePacote, and post the closing
 * DTO.
 */
package br.com.zalleto.sfinge.client;

import br.com.zalleto.sfinge.dto.tce.tributario.ConsultaLoteDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.FinalizarEnvioRegistrosTributariosV5DTO;
import br.com.zalleto.sfinge.dto.tce.tributario.RetornoEnviarDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.RetornoEnvioParcialLoteDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.RetornoInicioEnvioDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.TributarioV5DTO;
import br.com.zalleto.sfinge.enums.tce.Assunto;

import java.net.URI;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "tributario-client", url = "${sfinge.base-url}", configuration = SfingeClientConfig.class)
public interface TributarioClient {

    @GetMapping("/tributario/consultarPorNumeroLote/{numeroLote}")
    ResponseEntity<ConsultaLoteDTO> consultarPorNumeroLote(URI baseUrl, @PathVariable("numeroLote") Integer numeroLote);

    /**
     * The response has no body; only the status matters, and error statuses go through the error
     * decoder.
     */
    @PostMapping("/tributario/descarteParcialPorAssunto")
    ResponseEntity<Void> descarteParcialPorAssunto(URI baseUrl, @RequestParam("chavePacote") String chavePacote, @RequestParam("assunto") Assunto assunto);

    @PostMapping("/tributario/enviarParcialLote")
    ResponseEntity<RetornoEnvioParcialLoteDTO> enviarParcialLote(URI baseUrl, @RequestParam("chavePacote") String chavePacote, @RequestBody TributarioV5DTO tributario);

    @PostMapping("/tributario/finalizarEnvio")
    ResponseEntity<RetornoEnviarDTO> finalizarEnvio(URI baseUrl, @RequestBody FinalizarEnvioRegistrosTributariosV5DTO finalizarEnvio);

    /**
     * cancelamentoAutomatico is a free string, passed as given in the query string next to anoMes.
     */
    @GetMapping("/tributario/iniciarEnvio")
    ResponseEntity<RetornoInicioEnvioDTO> iniciarEnvio(URI baseUrl, @RequestParam("anoMes") Integer anoMes, @RequestParam("cancelamentoAutomatico") String cancelamentoAutomatico);
}
