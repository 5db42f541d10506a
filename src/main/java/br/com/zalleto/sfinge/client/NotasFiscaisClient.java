/*
 * Declares the nota fiscal endpoints under /v2 of the shared base URL. Through SfingeClientConfig,
 * each request gets an AUTH_TOKEN header, and a login happens first when SfingeHolder holds no
 * token. iniciarEnvio takes a month, enviarParcialLote sends one note under a chavePacote string,
 * finalizarEnvio posts the closing DTO, and consultarPorNumeroLote reads a batch by number.
 */
package br.com.zalleto.sfinge.client;

import br.com.zalleto.sfinge.dto.tce.notafiscal.FinalizarEnvioNotasFiscaisDTO;
import br.com.zalleto.sfinge.dto.tce.notafiscal.NotaFiscalDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.ConsultaLoteDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.RetornoEnviarDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.RetornoEnvioParcialLoteDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.RetornoInicioEnvioDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "notas-fiscais-client", url = "${sfinge.base-url}", configuration = SfingeClientConfig.class)
public interface NotasFiscaisClient {

    @GetMapping("/v2/notafiscal/iniciarEnvio")
    ResponseEntity<RetornoInicioEnvioDTO> iniciarEnvio(@RequestParam("anoMes") Integer anoMes);

    /**
     * chavePacote goes in the query string and the note as the JSON body.
     */
    @PostMapping("/v2/notafiscal/enviarParcialLote")
    ResponseEntity<RetornoEnvioParcialLoteDTO> enviarParcialLote(@RequestParam("chavePacote") String chavePacote, @RequestBody NotaFiscalDTO notaFiscal);

    @PostMapping("/v2/notafiscal/finalizarEnvio")
    ResponseEntity<RetornoEnviarDTO> finalizarEnvio(@RequestBody FinalizarEnvioNotasFiscaisDTO finalizarEnvio);

    /**
     * numeroLote fills the path segment and is a Long here, while the TributarioClient version
     * takes an Integer.
     */
    @GetMapping("/v2/notafiscal/consultarPorNumeroLote/{numeroLote}")
    ResponseEntity<ConsultaLoteDTO> consultarPorNumeroLote(@PathVariable("numeroLote") Long numeroLote);
}
