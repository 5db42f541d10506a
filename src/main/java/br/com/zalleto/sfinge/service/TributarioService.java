/*
 * Sends a month's tax records to a remote service as one package: iniciarEnvio opens the package
 * and stores its key, enviar sends each enabled subject in parallel batches, finalizarEnvio closes
 * the package with per-subject totals, validar checks the status of pending lots, and descartar
 * drops one subject. All steps after the start share the package key through SfingeHolder, and
 * each passes a supplier that reads the key persisted for the same reference and
 * Pacote.TRIBUTARIO. The year of the reference picks the endpoint through getTributarioUri. The
 * calls are meant to run in order: start, send, finish, then validate or discard.
 */
package br.com.zalleto.sfinge.service;

import br.com.zalleto.sfinge.Utils;
import br.com.zalleto.sfinge.client.SfingeHolder;
import br.com.zalleto.sfinge.client.TributarioClient;
import br.com.zalleto.sfinge.config.TributarioProperties;
import br.com.zalleto.sfinge.dto.tce.tributario.ConsultaLoteDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.FinalizarEnvioRegistrosTributariosV5DTO;
import br.com.zalleto.sfinge.dto.tce.tributario.RetornoEnviarDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.RetornoInicioEnvioDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.TributarioV5DTO;
import br.com.zalleto.sfinge.enums.tce.Assunto;
import br.com.zalleto.sfinge.enums.tce.Pacote;
import br.com.zalleto.sfinge.exception.NotFoundException;
import br.com.zalleto.sfinge.exception.ZalletoException;
import br.com.zalleto.sfinge.model.GrSfingeLog;
import br.com.zalleto.sfinge.repository.GrSfingeLogRepository;

import feign.FeignException;

import java.net.URI;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class TributarioService {

    /**
     * Batch size passed to every processar* call in enviarStream. Each batch a data service hands
     * back becomes one partial-lot request, and that batch's size is what enviarERegistrar records
     * for the totals.
     */
    private static final int BATCH_SIZE = 1000;

    /**
     * Size of the fixed pool created by each enviarStream call. With 4 threads and 10 enabled
     * subjects, at most 4 subjects send at once and the other 6 wait in the executor queue. A
     * value of zero or less makes Executors.newFixedThreadPool throw IllegalArgumentException
     * before any task runs.
     */
    @Value("${sfinge.sia.threads-envio}")
    private int threadsEnvio;
    /**
     * Root of every remote call. getTributarioUri uses it unchanged for years before 2026 and
     * appends "/v2" for 2026 and later.
     */
    @Value("${sfinge.base-url}")
    private String sfingeBaseUrl;

    /**
     * Holds the current package key. iniciarEnvio sets it, and the other steps read it through
     * validarChavePacoteTributario, passing a fallback supplier.
     */
    private final SfingeHolder sfingeHolder;
    private final TributarioClient tributarioClient;
    private final ContribuinteService contribuinteService;
    private final ImobiliarioService imobiliarioService;
    private final DividaService dividaService;
    private final SfingeService sfingeService;
    /**
     * Carries one on/off flag per subject, and enviarStream adds a task only for the subjects
     * whose flag is set.
     */
    private final TributarioProperties tributarioProperties;
    /**
     * Used only by descartar, to remove the local log rows of a discarded subject.
     */
    private final GrSfingeLogRepository grSfingeLogRepository;

    @Autowired
    public TributarioService(SfingeHolder sfingeHolder,
            TributarioClient tributarioClient,
            ContribuinteService contribuinteService,
            ImobiliarioService imobiliarioService,
            DividaService dividaService,
            SfingeService sfingeService,
            GrSfingeLogRepository grSfingeLogRepository,
            TributarioProperties tributarioProperties) {
        this.sfingeHolder = sfingeHolder;
        this.tributarioClient = tributarioClient;
        this.contribuinteService = contribuinteService;
        this.imobiliarioService = imobiliarioService;
        this.dividaService = dividaService;
        this.sfingeService = sfingeService;
        this.grSfingeLogRepository = grSfingeLogRepository;
        this.tributarioProperties = tributarioProperties;
    }

    /**
     * Looks up the status of one lot by its number and is used by validar for each pending log.
     * The years 2026 and 2025 only steer getTributarioUri: 2026 gives the "/v2" URI and 2025 gives
     * the plain base URL.
     */
    public ConsultaLoteDTO consultarPorNumeroLote(Integer numeroLote) {
        try {
            // Lot numbers carry no year, so the /v2 endpoint is tried first and the base endpoint
            // second. Any FeignException on the first call, whatever its status, or the
            // NotFoundException the error decoder makes of a 404, triggers the second one. A
            // failure there is thrown to the caller.
            return tributarioClient.consultarPorNumeroLote(getTributarioUri(2026), numeroLote).getBody();
        } catch (FeignException | NotFoundException e) {
            // The fallback call goes to the base URL without "/v2", and any exception it raises is
            // not caught here.
            return tributarioClient.consultarPorNumeroLote(getTributarioUri(2025), numeroLote).getBody();
        }
    }

    /**
     * mesAno selects both the endpoint year and the period sent to the service. The returned
     * package key is kept in the holder and also persisted, so later steps can find it when the
     * holder is empty. A null response body raises ZalletoException, and nothing is stored.
     */
    public RetornoInicioEnvioDTO iniciarEnvio(Integer mesAno) {
        // Only the year of mesAno is used for routing. For example, a reference in 2025 goes to
        // the base URL and one in 2026 goes to "/v2", while the raw integer is sent unchanged as
        // the period.
        int ano = Utils.intToYearMonth(mesAno).getYear();
        // The third argument is a fixed literal. getBody() can be null, which the check below
        // handles.
        RetornoInicioEnvioDTO retornoInicioEnvioDTO = tributarioClient.iniciarEnvio(getTributarioUri(ano), mesAno, "NAO").getBody();
        if (retornoInicioEnvioDTO != null) {
            sfingeHolder.setChavePacoteTributario(retornoInicioEnvioDTO.getChavePacote());
            // Stored under Pacote.TRIBUTARIO and this mesAno, the same pair that the other steps
            // pass to recuperarChave when they need the key again.
            sfingeService.salvar(Pacote.TRIBUTARIO, mesAno, retornoInicioEnvioDTO.getChavePacote());
            return retornoInicioEnvioDTO;
        }
        throw new ZalletoException("Erro ao iniciar envio");
    }

    /**
     * Public entry point for sending. It needs a package key for this reference, either in the
     * holder or persisted by iniciarEnvio, or the key lookup in enviarStream has nothing to find.
     */
    public void enviar(int referencia) {
        enviarStream(referencia);
    }

    /**
     * Closes the package with the number of records sent per subject. The totals come from the
     * counts that enviarERegistrar recorded under each subject label during enviarStream. The
     * counts are sent as strings, and a subject that was never sent counts as 0.
     */
    public RetornoEnviarDTO finalizarEnvio(int referencia) {
        String chavePacote = sfingeHolder.validarChavePacoteTributario(() -> sfingeService.recuperarChave(referencia, Pacote.TRIBUTARIO));
        // Keys are the labels passed to enviarERegistrar in enviarStream, such as "CONTRIBUINTES"
        // or "DIARIO". A label spelled differently here matches nothing and silently yields 0.
        Map<String, Long> qtds = sfingeService.recuperarQuantidadesPorAssunto(chavePacote);

        // Several service fields add up more than one local label. For example, PARCELAMENTOS
        // 1200, PROTESTOS 300 and no EXECUCOES give quantidadeCobrancaDividaAtiva "1500".
        // LANCAMENTOS_ATUAIS and LANCAMENTOS_ANTERIORES share one field, and the three SITUACAO_
        // labels share another.
        FinalizarEnvioRegistrosTributariosV5DTO finalizarEnvioRegistros = FinalizarEnvioRegistrosTributariosV5DTO.builder()
                .chavePacote(chavePacote)
                .quantidadeBaixaCreditosTributarios(String.valueOf(qtds.getOrDefault("BAIXAS", 0L)))
                .quantidadeCadastroContribuinte(String.valueOf(qtds.getOrDefault("CONTRIBUINTES", 0L)))
                .quantidadeCadastroImobiliario(String.valueOf(qtds.getOrDefault("IMOVEIS", 0L)))
                .quantidadeCadastroPropriedadeImobiliaria(String.valueOf(qtds.getOrDefault("PROPRIETARIOS", 0L)))
                .quantidadeCertidaoDividaAtiva(String.valueOf(qtds.getOrDefault("CDA", 0L)))
                .quantidadeCobrancaDividaAtiva(String.valueOf(qtds.getOrDefault("PARCELAMENTOS", 0L) + qtds.getOrDefault("PROTESTOS", 0L) + qtds.getOrDefault("EXECUCOES", 0L)))
                .quantidadeDiarioGeralArrecadacao(String.valueOf(qtds.getOrDefault("DIARIO", 0L)))
                .quantidadeEstornoReceitaDiarioGeralArrecadacao(String.valueOf(qtds.getOrDefault("ESTORNOS", 0L)))
                .quantidadeInicioPrazoPrescricional(String.valueOf(qtds.getOrDefault("PRESCRICOES", 0L)))
                .quantidadeLancamentoCreditosTributarios(String.valueOf(qtds.getOrDefault("LANCAMENTOS_ATUAIS", 0L) + qtds.getOrDefault("LANCAMENTOS_ANTERIORES", 0L)))
                .quantidadeRevisaoValorLancamentoCreditos(String.valueOf(qtds.getOrDefault("REVISOES", 0L)))
                .quantidadeSituacaoCobrancaDividaAtiva(String.valueOf(
                        qtds.getOrDefault("SITUACAO_PARCELAMENTOS", 0L) +
                        qtds.getOrDefault("SITUACAO_PROTESTOS", 0L) +
                        qtds.getOrDefault("SITUACAO_EXECUCOES", 0L)))
                .build();

        // The endpoint is chosen from the reference year, so it matches the one used when sending
        // as long as the same reference is passed. The body may be null and is passed on as it is.
        RetornoEnviarDTO retornoEnviarDTO = tributarioClient.finalizarEnvio(getTributarioUri(Utils.intToYearMonth(referencia).getYear()), finalizarEnvioRegistros).getBody();

        // Records the service's answer against this package key before returning it to the caller.
        sfingeService.finalizarEnvio(chavePacote, retornoEnviarDTO);
        return retornoEnviarDTO;
    }

    /**
     * Routing rule shared by every call: a year of 2026 or later gives base URL plus "/v2", and
     * any earlier year gives the base URL alone.
     */
    private URI getTributarioUri(int year) {
        if (year >= 2026) {
            return URI.create(sfingeBaseUrl + "/v2");
        } else {
            return URI.create(sfingeBaseUrl);
        }
    }

    /**
     * Builds one Callable per enabled subject and runs them all on a fresh pool. Each task asks a
     * data service to stream that subject's records for the period in batches. For each batch it
     * builds a TributarioV5DTO with only that subject's field set, then passes enviarERegistrar
     * the label, the DTO, a lambda that does the HTTP call, an Assunto (null for some subjects),
     * the reference and the batch size.
     */
    private void enviarStream(int referencia) {
        YearMonth ref = Utils.intToYearMonth(referencia);
        int ano = ref.getYear();
        int mes = ref.getMonthValue();
        // The URI and the key are worked out once, before any task exists. Every task captures
        // these same values, so all batches go to one endpoint under one package.
        URI uri = getTributarioUri(ano);
        String chavePacote = sfingeHolder.validarChavePacoteTributario(() -> sfingeService.recuperarChave(referencia, Pacote.TRIBUTARIO));

        // Each call gets its own pool, which the finally block shuts down, so pools are not shared
        // between sends.
        ExecutorService executor = Executors.newFixedThreadPool(threadsEnvio);
        // When no flag is enabled this list stays empty, and invokeAll returns at once without any
        // remote call.
        List<Callable<Void>> tasks = new ArrayList<>();

        if (tributarioProperties.isEnviarContribuintes()) {
            tasks.add(() -> {
                // The month and year are passed separately to the data service, while the integer
                // reference is passed through to enviarERegistrar.
                contribuinteService.processarContribuintes(mes, ano, BATCH_SIZE, batch -> {
                    TributarioV5DTO dto = TributarioV5DTO.builder()
                            .cadastrosContribuintes(batch)
                            .build();
                    log.info("Enviando lote contribuintes: mes={}, ano={}", mes, ano);
                    // The label "CONTRIBUINTES" must match the key read by finalizarEnvio. The
                    // lambda is handed over rather than called here, so enviarERegistrar decides
                    // when the request is sent.
                    sfingeService.enviarERegistrar(chavePacote, "CONTRIBUINTES", dto, () -> tributarioClient.enviarParcialLote(uri, chavePacote, dto), Assunto.CADASTRO_CONTRIBUINTE, referencia, batch.size());
                });
                return null;
            });
        }

        if (tributarioProperties.isEnviarImoveis()) {
            tasks.add(() -> {
                imobiliarioService.processarImoveis(mes, ano, BATCH_SIZE, batch -> {
                    TributarioV5DTO dto = TributarioV5DTO.builder()
                            .cadastrosImobiliarios(batch)
                            .build();
                    log.info("Enviando lote imoveis: mes={}, ano={}", mes, ano);
                    sfingeService.enviarERegistrar(chavePacote, "IMOVEIS", dto, () -> tributarioClient.enviarParcialLote(uri, chavePacote, dto), Assunto.CADASTRO_IMOBILIARIO, referencia, batch.size());
                });
                return null;
            });
        }

        if (tributarioProperties.isEnviarProprietarios()) {
            tasks.add(() -> {
                imobiliarioService.processarProprietarios(mes, ano, BATCH_SIZE, batch -> {
                    TributarioV5DTO dto = TributarioV5DTO.builder()
                            .cadastrosPropriedadesImobiliarias(batch)
                            .build();
                    log.info("Enviando lote proprietarios: mes={}, ano={}", mes, ano);
                    sfingeService.enviarERegistrar(chavePacote, "PROPRIETARIOS", dto, () -> tributarioClient.enviarParcialLote(uri, chavePacote, dto), Assunto.CADASTRO_PROPRIEDADE_IMOBILIARIA, referencia, batch.size());
                });
                return null;
            });
        }

        if (tributarioProperties.isEnviarCdas()) {
            tasks.add(() -> {
                dividaService.processarCDAs(mes, ano, BATCH_SIZE, batch -> {
                    TributarioV5DTO dto = TributarioV5DTO.builder()
                            .certidaoDividaAtiva(batch)
                            .build();
                    log.info("Enviando lote cdas: mes={}, ano={}", mes, ano);
                    // Null is passed as the Assunto for CDA, as it is for the cobranca,
                    // prescricoes and situacao subjects. The cadastro, baixa, lancamento, diario,
                    // revisao and estorno subjects pass a constant instead.
                    sfingeService.enviarERegistrar(chavePacote, "CDA", dto, () -> tributarioClient.enviarParcialLote(uri, chavePacote, dto), null, referencia, batch.size());
                });
                return null;
            });
        }

        if (tributarioProperties.isEnviarBaixas()) {
            tasks.add(() -> {
                dividaService.processarBaixas(mes, ano, BATCH_SIZE, batch -> {
                    TributarioV5DTO dto = TributarioV5DTO.builder()
                            .baixasCreditosTributarios(batch)
                            .build();
                    log.info("Enviando lote baixas: mes={}, ano={}", mes, ano);
                    sfingeService.enviarERegistrar(chavePacote, "BAIXAS", dto, () -> tributarioClient.enviarParcialLote(uri, chavePacote, dto), Assunto.BAIXA_CREDITO_TRIBUTARIO, referencia, batch.size());
                });
                return null;
            });
        }

        if (tributarioProperties.isEnviarParcelamentos()) {
            tasks.add(() -> {
                // The parcelamentos, protestos and execucoes tasks all fill cobrancaDividaAtiva.
                // Only their labels keep their counts apart until finalizarEnvio adds them
                // together.
                dividaService.processarParcelamentosCobranca(mes, ano, BATCH_SIZE, batch -> {
                    TributarioV5DTO dto = TributarioV5DTO.builder()
                            .cobrancaDividaAtiva(batch)
                            .build();
                    log.info("Enviando lote parcelamentos: mes={}, ano={}", mes, ano);
                    sfingeService.enviarERegistrar(chavePacote, "PARCELAMENTOS", dto, () -> tributarioClient.enviarParcialLote(uri, chavePacote, dto), null, referencia, batch.size());
                });
                return null;
            });
        }

        if (tributarioProperties.isEnviarProtestos()) {
            tasks.add(() -> {
                dividaService.processarProtestosCobranca(mes, ano, BATCH_SIZE, batch -> {
                    TributarioV5DTO dto = TributarioV5DTO.builder()
                            .cobrancaDividaAtiva(batch)
                            .build();
                    log.info("Enviando lote protestos: mes={}, ano={}", mes, ano);
                    sfingeService.enviarERegistrar(chavePacote, "PROTESTOS", dto, () -> tributarioClient.enviarParcialLote(uri, chavePacote, dto), null, referencia, batch.size());
                });
                return null;
            });
        }

        if (tributarioProperties.isEnviarExecucoes()) {
            tasks.add(() -> {
                dividaService.processarExecucoesCobranca(mes, ano, BATCH_SIZE, batch -> {
                    TributarioV5DTO dto = TributarioV5DTO.builder()
                            .cobrancaDividaAtiva(batch)
                            .build();
                    log.info("Enviando lote execucoes: mes={}, ano={}", mes, ano);
                    sfingeService.enviarERegistrar(chavePacote, "EXECUCOES", dto, () -> tributarioClient.enviarParcialLote(uri, chavePacote, dto), null, referencia, batch.size());
                });
                return null;
            });
        }

        if (tributarioProperties.isEnviarLancamentosAtuais()) {
            tasks.add(() -> {
                // The lancamentos tasks for the current and earlier periods share one DTO field
                // and one Assunto, and they differ only in their label and data source.
                dividaService.processarLancamentosAtuais(mes, ano, BATCH_SIZE, batch -> {
                    TributarioV5DTO dto = TributarioV5DTO.builder()
                            .lancamentosCreditosTributarios(batch)
                            .build();
                    log.info("Enviando lote lancamentosAtuais: mes={}, ano={}", mes, ano);
                    sfingeService.enviarERegistrar(chavePacote, "LANCAMENTOS_ATUAIS", dto, () -> tributarioClient.enviarParcialLote(uri, chavePacote, dto), Assunto.LANCAMENTO_CREDITO_TRIBUTARIO, referencia, batch.size());
                });
                return null;
            });
        }

        if (tributarioProperties.isEnviarLancamentosAnteriores()) {
            tasks.add(() -> {
                // Unlike the other subjects, this data call gets only the year, with no month. The
                // month appears here only in the log line.
                dividaService.processarLancamentosAnteriores(ano, BATCH_SIZE, batch -> {
                    TributarioV5DTO dto = TributarioV5DTO.builder()
                            .lancamentosCreditosTributarios(batch)
                            .build();
                    log.info("Enviando lote lancamentosAnteriores: mes={}, ano={}", mes, ano);
                    sfingeService.enviarERegistrar(chavePacote, "LANCAMENTOS_ANTERIORES", dto, () -> tributarioClient.enviarParcialLote(uri, chavePacote, dto), Assunto.LANCAMENTO_CREDITO_TRIBUTARIO, referencia, batch.size());
                });
                return null;
            });
        }

        if (tributarioProperties.isEnviarDiario()) {
            tasks.add(() -> {
                // DIARIO feeds quantidadeDiarioGeralArrecadacao at finalization. Its estorno
                // counterpart is sent separately under ESTORNOS.
                dividaService.processarDiarioArrecadacao(mes, ano, BATCH_SIZE, batch -> {
                    TributarioV5DTO dto = TributarioV5DTO.builder()
                            .diarioGeralArrecadacao(batch)
                            .build();
                    log.info("Enviando lote diario: mes={}, ano={}", mes, ano);
                    sfingeService.enviarERegistrar(chavePacote, "DIARIO", dto, () -> tributarioClient.enviarParcialLote(uri, chavePacote, dto), Assunto.DIARIO_ARRECADACAO, referencia, batch.size());
                });
                return null;
            });
        }

        if (tributarioProperties.isEnviarPrescricoes()) {
            tasks.add(() -> {
                dividaService.processarPrazoPrescricional(mes, ano, BATCH_SIZE, batch -> {
                    TributarioV5DTO dto = TributarioV5DTO.builder()
                            .inicioPrazoPrescricional(batch)
                            .build();
                    log.info("Enviando lote prescricoes: mes={}, ano={}", mes, ano);
                    sfingeService.enviarERegistrar(chavePacote, "PRESCRICOES", dto, () -> tributarioClient.enviarParcialLote(uri, chavePacote, dto), null, referencia, batch.size());
                });
                return null;
            });
        }

        if (tributarioProperties.isEnviarRevisoes()) {
            tasks.add(() -> {
                dividaService.processarRevisaoValores(mes, ano, BATCH_SIZE, batch -> {
                    TributarioV5DTO dto = TributarioV5DTO.builder()
                            .revisaoValorLancamentosCreditosTributarios(batch)
                            .build();
                    log.info("Enviando lote revisoes: mes={}, ano={}", mes, ano);
                    sfingeService.enviarERegistrar(chavePacote, "REVISOES", dto, () -> tributarioClient.enviarParcialLote(uri, chavePacote, dto), Assunto.REVISAO_LANCAMENTO_CREDITO_TRIBUTARIO, referencia, batch.size());
                });
                return null;
            });
        }

        if (tributarioProperties.isEnviarEstornos()) {
            tasks.add(() -> {
                dividaService.processarEstornoRestituicao(mes, ano, BATCH_SIZE, batch -> {
                    TributarioV5DTO dto = TributarioV5DTO.builder()
                            .estornoReceitasDiarioGeralArrecadacao(batch)
                            .build();
                    log.info("Enviando lote estornos: mes={}, ano={}", mes, ano);
                    sfingeService.enviarERegistrar(chavePacote, "ESTORNOS", dto, () -> tributarioClient.enviarParcialLote(uri, chavePacote, dto), Assunto.ESTORNO_DIARIO_ARRECADACAO, referencia, batch.size());
                });
                return null;
            });
        }

        if (tributarioProperties.isEnviarSituacaoParcelamentos()) {
            tasks.add(() -> {
                // The log text here is the same as that of the cobranca parcelamentos task. The
                // label SITUACAO_PARCELAMENTOS is what keeps the counts apart, and the same holds
                // for the protestos and execucoes situacao tasks below.
                dividaService.processarSituacaoParcelamentosCobranca(mes, ano, BATCH_SIZE, batch -> {
                    TributarioV5DTO dto = TributarioV5DTO.builder()
                            .situacaoTipocobrancaDividaAtiva(batch)
                            .build();
                    log.info("Enviando lote parcelamentos: mes={}, ano={}", mes, ano);
                    sfingeService.enviarERegistrar(chavePacote, "SITUACAO_PARCELAMENTOS", dto, () -> tributarioClient.enviarParcialLote(uri, chavePacote, dto), null, referencia, batch.size());
                });
                return null;
            });
        }

        if (tributarioProperties.isEnviarSituacaoProtestos()) {
            tasks.add(() -> {
                dividaService.processarSituacaoProtestosCobranca(mes, ano, BATCH_SIZE, batch -> {
                    TributarioV5DTO dto = TributarioV5DTO.builder()
                            .situacaoTipocobrancaDividaAtiva(batch)
                            .build();
                    log.info("Enviando lote protestos: mes={}, ano={}", mes, ano);
                    sfingeService.enviarERegistrar(chavePacote, "SITUACAO_PROTESTOS", dto, () -> tributarioClient.enviarParcialLote(uri, chavePacote, dto), null, referencia, batch.size());
                });
                return null;
            });
        }

        if (tributarioProperties.isEnviarSituacaoExecucoes()) {
            tasks.add(() -> {
                dividaService.processarSituacaoExecucoesCobranca(mes, ano, BATCH_SIZE, batch -> {
                    TributarioV5DTO dto = TributarioV5DTO.builder()
                            .situacaoTipocobrancaDividaAtiva(batch)
                            .build();
                    log.info("Enviando lote execucoes: mes={}, ano={}", mes, ano);
                    sfingeService.enviarERegistrar(chavePacote, "SITUACAO_EXECUCOES", dto, () -> tributarioClient.enviarParcialLote(uri, chavePacote, dto), null, referencia, batch.size());
                });
                return null;
            });
        }

        try {
            log.info("Iniciando envio de lotes parciais");
            // invokeAll blocks until every task has finished or failed, so an exception in one
            // subject does not stop the others. The first failure is then thrown to the caller.
            for (Future<Void> future : executor.invokeAll(tasks)) {
                // get() rethrows a task's exception wrapped in ExecutionException. Futures are
                // checked in list order, so the failure reported is the first in task order, not
                // necessarily the earliest in time.
                future.get();
            }
            log.info("Envio finalizado");
        } catch (InterruptedException e) {
            log.error("Erro na execução paralela", e);
            // Restores the interrupt flag, which was cleared when InterruptedException was thrown,
            // so callers up the stack can still see it, and tells the caller that the sending
            // stopped.
            Thread.currentThread().interrupt();
            throw new ZalletoException("Envio interrompido", e);
        } catch (ExecutionException e) {
            // The message carries the cause's text, and the cause itself is kept, so the original
            // exception type stays visible to the caller.
            throw new ZalletoException("Erro no envio: " + e.getCause().getMessage(), e.getCause());
        } finally {
            // In the normal path invokeAll has already waited for every task, so shutdown only
            // releases the pool threads. If invokeAll was interrupted, it cancels the unfinished
            // tasks before the catch block runs.
            executor.shutdown();
        }
    }

    /**
     * The transaction covers only the local log deletion. The remote discard runs first, so if it
     * throws, the logs stay untouched. If the deletion then fails, rollback cannot undo the
     * discard already done on the service.
     */
    @Transactional
    public void descartar(Integer referencia, String assunto) {
        int ano = Utils.intToYearMonth(referencia).getYear();
        String chavePacote = sfingeHolder.validarChavePacoteTributario(() -> sfingeService.recuperarChave(referencia, Pacote.TRIBUTARIO));
        // Assunto.valueOf runs while the arguments are evaluated, before the remote call. A string
        // that is not an exact constant name throws IllegalArgumentException, and nothing is
        // discarded.
        tributarioClient.descarteParcialPorAssunto(
                getTributarioUri(ano),
                chavePacote,
                Assunto.valueOf(assunto)
        );
        // The raw assunto string, not the enum, is what selects the log rows, so it must match the
        // way the subject was stored in the logs.
        grSfingeLogRepository.descartarLogs(chavePacote, referencia, assunto);
    }

    /**
     * Checks each pending lot of the package one after another and saves the status the service
     * returns. A failure on one lot is logged and skipped, so the other lots are still checked.
     */
    public void validar(Integer referencia) {
        String chavePacote = sfingeHolder.validarChavePacoteTributario(() -> sfingeService.recuperarChave(referencia, Pacote.TRIBUTARIO));

        List<GrSfingeLog> lotesPendentes = sfingeService.recuperarLotesPendentes(chavePacote);

        lotesPendentes.forEach(lote -> {
            try {
                // Log rows without a lot number are skipped without any message and stay pending
                // for a later call.
                if (lote.getNumeroLoteLsg() != null) {
                    // Goes through consultarPorNumeroLote, so each lot tries the "/v2" endpoint
                    // first and falls back to the base URL.
                    ConsultaLoteDTO retorno = consultarPorNumeroLote(lote.getNumeroLoteLsg().intValue());
                    sfingeService.salvarInformacoesLote(lote, retorno);
                }
            } catch (Exception e) {
                // Catching Exception here also catches the second lookup's failure in
                // consultarPorNumeroLote. That lot then keeps its current state.
                log.error("Erro ao validar lote: " + lote.getId(), e);
            }
        });
    }
}
