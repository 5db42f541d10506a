/*
 * Wraps calls to the tributario client so that each call leaves a GrSfingeLog row with the request
 * and reply JSON, the HTTP status, any error text and the batch identifiers read from a successful
 * reply. Alongside, it keeps GrSfingeControle rows: salvar opens one for a package and reference
 * with no end date, recuperarChave reads the key of that open row, and finalizarEnvio stamps its
 * end date. Log rows for a key are later summed per subject, or listed through the repository's
 * pending query so that salvarInformacoesLote can write back each batch's status.
 */
package br.com.zalleto.sfinge.service;

import br.com.zalleto.sfinge.dto.tce.tributario.ConsultaLoteDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.RetornoEnviarDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.RetornoEnvioParcialLoteDTO;
import br.com.zalleto.sfinge.enums.tce.Assunto;
import br.com.zalleto.sfinge.enums.tce.Pacote;
import br.com.zalleto.sfinge.exception.ZalletoException;
import br.com.zalleto.sfinge.model.GrSfingeControle;
import br.com.zalleto.sfinge.model.GrSfingeLog;
import br.com.zalleto.sfinge.repository.GrSfingeControleRepository;
import br.com.zalleto.sfinge.repository.GrSfingeLogRepository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class SfingeService {

    private final GrSfingeLogRepository grSfingeLogRepository;
    private final GrSfingeControleRepository grSfingeControleRepository;
    private final ObjectMapper objectMapper;

    public SfingeService(GrSfingeLogRepository grSfingeLogRepository, GrSfingeControleRepository grSfingeControleRepository, ObjectMapper objectMapper) {
        this.grSfingeLogRepository = grSfingeLogRepository;
        this.grSfingeControleRepository = grSfingeControleRepository;
        this.objectMapper = objectMapper;
    }

    /**
     * Failures of the client call, of JSON handling and of the save are caught and logged, not
     * thrown, so the caller learns the outcome only from the stored row.
     */
    public void enviarERegistrar(
            String chavePacote,
            String tipoRegistro,
            Object dtoRequest,
            Supplier<ResponseEntity<?>> clientCall,
            Assunto assunto,
            Integer referencia,
            Integer quantidade) {

        GrSfingeLog grSfingeLog = new GrSfingeLog();
        grSfingeLog.setChavePacoteLsg(chavePacote);
        grSfingeLog.setTipoRegistroLsg(tipoRegistro);
        grSfingeLog.setReferenciaLsg(referencia);
        grSfingeLog.setAssuntoLsg(assunto != null ? assunto.name() : null);
        grSfingeLog.setQuantidadeLsg(quantidade);
        grSfingeLog.setDescartadoLsg("N");

        try {
            String jsonEnvio = objectMapper.writeValueAsString(dtoRequest);
            grSfingeLog.setJsonEnvioLsg(jsonEnvio);
        } catch (JsonProcessingException e) {
            log.error("Erro ao serializar JSON de envio", e);
            grSfingeLog.setErroLsg("Erro ao serializar JSON de envio: " + e.getMessage());
        }
        try {
            ResponseEntity<?> response = clientCall.get();
            grSfingeLog.setHttpStatusLsg(response.getStatusCode().value());

            Object retorno = response.getBody();
            if (retorno != null) {
                try {
                    // The body is serialized once, and the same JSON is read back as
                    // RetornoEnvioParcialLoteDTO, whatever type the client returned.
                    String jsonRetorno = objectMapper.writeValueAsString(response.getBody());
                    grSfingeLog.setJsonRetornoLsg(jsonRetorno);
                    // Only 2xx replies are parsed for the remote identifier and batch number;
                    // other replies keep just their JSON and status.
                    if (response.getStatusCode().is2xxSuccessful()) {
                        try {
                            RetornoEnvioParcialLoteDTO retornoEnvioParcialLoteDTO
                                    = objectMapper.readValue(jsonRetorno, RetornoEnvioParcialLoteDTO.class);
                            grSfingeLog.setIdentificadorLsg(retornoEnvioParcialLoteDTO.getIdentificadorRemessaOnline());
                            grSfingeLog.setNumeroLoteLsg(retornoEnvioParcialLoteDTO.getNumeroLote());
                        } catch (Exception e) {
                            log.error("Erro ao desserializar JSON de retorno", e);
                        }
                    }
                } catch (JsonProcessingException e) {
                    log.error("Erro ao serializar JSON de retorno", e);
                    // Appends to any earlier error, e.g. "Erro ao serializar JSON de envio: a |
                    // Erro ao serializar JSON de retorno: b".
                    grSfingeLog.setErroLsg((grSfingeLog.getErroLsg() != null ? grSfingeLog.getErroLsg() + " | " : "") + "Erro ao serializar JSON de retorno: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            log.error("Erro ao chamar client tributario", e);
            grSfingeLog.setErroLsg("Erro na chamada do client: " + e.getMessage());
            grSfingeLog.setHttpStatusLsg(HttpStatus.INTERNAL_SERVER_ERROR.value());
        } finally {
            try {
                // Saving in finally writes a row on every path above, and a failed save is only
                // logged.
                grSfingeLogRepository.save(grSfingeLog);
            } catch (Exception e) {
                log.error("Erro ao salvar log de integração", e);
            }
        }
    }

    /**
     * Only the open control row, the one with no end date, for this reference and package counts.
     * If there is none, a ZalletoException is thrown.
     */
    public String recuperarChave(int referencia, Pacote pacote) {
        return grSfingeControleRepository
                .findByReferenciaAndPacoteAndDataFimIsNull(referencia, pacote.name())
                .map(GrSfingeControle::getChavePacote)
                .orElseThrow(() -> new ZalletoException("Chave do pacote não encontrada para referencia: " + referencia));
    }

    /**
     * The end date is left null so that recuperarChave finds this row. Older open rows for the
     * same reference and package are not closed here.
     */
    public void salvar(Pacote pacote, Integer referencia, String chavePacote) {
        grSfingeControleRepository.save(GrSfingeControle.builder()
                .referencia(referencia)
                .chavePacote(chavePacote)
                .pacote(pacote.name())
                .dataInicio(LocalDateTime.now())
                .dataFim(null)
                .build());
    }

    /**
     * Closes the control row of the finalized package, whatever the reply, which may be null.
     */
    public void finalizarEnvio(String chavePacote, RetornoEnviarDTO retornoEnviarDTO) {
        // If no row has this key, nothing is changed and nothing is reported.
        grSfingeControleRepository.findByChavePacote(chavePacote).ifPresent(controle -> {
            controle.setDataFim(LocalDateTime.now());
            grSfingeControleRepository.save(controle);
        });
    }

    /**
     * Each query row is read as [subject, sum]: rows with a null subject are dropped and a null
     * sum becomes 0. For example, ("X",5) and (null,3) give {X=5}.
     */
    public Map<String, Long> recuperarQuantidadesPorAssunto(String chavePacote) {
        List<Object[]> results = grSfingeLogRepository.sumQuantidadePorAssunto(chavePacote);
        Map<String, Long> quantidades = new HashMap<>();

        for (Object[] result : results) {
            String assunto = (String) result[0];
            Long quantidade = (Long) result[1];
            if (assunto != null) {
                quantidades.put(assunto, quantidade != null ? quantidade : 0L);
            }
        }

        return quantidades;
    }

    public List<GrSfingeLog> recuperarLotesPendentes(String chavePacote) {
        return grSfingeLogRepository.recuperarLotesPendentes(chavePacote);
    }

    public void salvarInformacoesLote(GrSfingeLog lote, ConsultaLoteDTO retornoConsultaLoteDTO) throws JsonProcessingException {
        lote.setSituacaoLoteLsg(retornoConsultaLoteDTO.getSituacao());
        // The full reply is stored only when the status is not PROCESSADO_SUCESSO, a null status
        // included; on success any earlier processing JSON stays. A serialization failure throws
        // before the save, so the batch row is left unchanged.
        if (!"PROCESSADO_SUCESSO".equals(retornoConsultaLoteDTO.getSituacao())) {
            lote.setJsonProcessamentoLsg(objectMapper.writeValueAsString(retornoConsultaLoteDTO));
        }
        grSfingeLogRepository.save(lote);
    }

}
