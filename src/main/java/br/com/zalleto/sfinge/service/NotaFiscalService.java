/*
 * Sends a month's service invoices (NFSe) and their cancellations to the remote receiver through
 * NotasFiscaisClient, inside a package identified by a key. The expected order of calls is
 * iniciarEnvio first, which opens the package, keeps its key in SfingeHolder and saves it through
 * SfingeService. Next comes enviar, which streams notes and cancellations in batches on two
 * threads and sends each batch as a partial lot under that key. Last comes finalizarEnvio, which
 * closes the package. Both enviar and finalizarEnvio ask the holder for the key, passing it a
 * supplier that reads the key SfingeService saved for the reference.
 */
package br.com.zalleto.sfinge.service;

import br.com.zalleto.sfinge.Utils;
import br.com.zalleto.sfinge.client.NotasFiscaisClient;
import br.com.zalleto.sfinge.client.SfingeHolder;
import br.com.zalleto.sfinge.dto.sia.Entidade;
import br.com.zalleto.sfinge.dto.sia.NotaFiscal;
import br.com.zalleto.sfinge.dto.sia.NotaFiscalCancelada;
import br.com.zalleto.sfinge.dto.tce.notafiscal.CancelamentoNotaFiscalServicoDTO;
import br.com.zalleto.sfinge.dto.tce.notafiscal.DetalheObraEngenhariaArquiteturaDTO;
import br.com.zalleto.sfinge.dto.tce.notafiscal.FinalizarEnvioNotasFiscaisDTO;
import br.com.zalleto.sfinge.dto.tce.notafiscal.IntermediarioDTO;
import br.com.zalleto.sfinge.dto.tce.notafiscal.ItemNotaFiscalServicoDTO;
import br.com.zalleto.sfinge.dto.tce.notafiscal.NotaFiscalDTO;
import br.com.zalleto.sfinge.dto.tce.notafiscal.NotaFiscalServicoDTO;
import br.com.zalleto.sfinge.dto.tce.notafiscal.NotaFiscalServicoSubstitutivaDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.ConsultaLoteDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.RetornoEnviarDTO;
import br.com.zalleto.sfinge.dto.tce.tributario.RetornoInicioEnvioDTO;
import br.com.zalleto.sfinge.enums.tce.Pacote;
import br.com.zalleto.sfinge.exception.ZalletoException;
import br.com.zalleto.sfinge.repository.NotaFiscalRepository;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class NotaFiscalService {

    /**
     * Batch size that enviarStream passes to both the note stream and the cancellation stream, so
     * each partial lot is built from one repository batch.
     */
    private static final int BATCH_SIZE = 1000;

    private final SfingeHolder sfingeHolder;
    private final NotasFiscaisClient notasFiscaisClient;
    private final NotaFiscalRepository notaFiscalRepository;
    private final SfingeService sfingeService;

    /**
     * Supplies the IBGE municipality code written into every mapped note.
     */
    private final Entidade entidade;

    public NotaFiscalService(SfingeHolder sfingeHolder, 
            NotasFiscaisClient notasFiscaisClient, 
            NotaFiscalRepository notaFiscalRepository,
            SfingeService sfingeService,
            Entidade entidade) {
        this.sfingeHolder = sfingeHolder;
        this.notasFiscaisClient = notasFiscaisClient;
        this.notaFiscalRepository = notaFiscalRepository;
        this.sfingeService = sfingeService;
        this.entidade = entidade;
    }
    
    public ConsultaLoteDTO consultarPorNumeroLote(Long numeroLote) {
        // Returns the response body as it comes, with no null check, unlike iniciarEnvio.
        return notasFiscaisClient.consultarPorNumeroLote(numeroLote).getBody();
    }
    
    public RetornoInicioEnvioDTO iniciarEnvio(Integer mesAno) {
        // The package key is stored in the holder and saved for this mesAno before returning, so
        // later sends and finalizarEnvio can find it. A response with no body ends in
        // ZalletoException, and nothing is stored.
        RetornoInicioEnvioDTO retornoInicioEnvioDTO = notasFiscaisClient.iniciarEnvio(mesAno).getBody();
        if (retornoInicioEnvioDTO != null) {
            sfingeHolder.setChavePacoteNotaFiscal(retornoInicioEnvioDTO.getChavePacote());
            sfingeService.salvar(Pacote.NOTAS_FISCAIS, mesAno, retornoInicioEnvioDTO.getChavePacote());
            return retornoInicioEnvioDTO;
        } else {
            throw new ZalletoException("Erro ao iniciar envio");
        }
    }
    
    public void enviar(int referencia) {        
        enviarStream(referencia);
    }

    public RetornoEnviarDTO finalizarEnvio(int referencia) {
        // Uses the same key lookup as enviarStream, so the close targets the package the batches
        // were sent under.
        String chavePacote = sfingeHolder.validarChavePacoteNotaFiscal(() -> sfingeService.recuperarChave(referencia, Pacote.NOTAS_FISCAIS));
        FinalizarEnvioNotasFiscaisDTO finalizarEnvioRegistros = FinalizarEnvioNotasFiscaisDTO.builder()
                    .chavePacote(chavePacote).build();
        RetornoEnviarDTO retornoEnviarDTO = notasFiscaisClient.finalizarEnvio(finalizarEnvioRegistros).getBody();
        // The close response is handed to SfingeService together with the key before it is
        // returned; a null body is passed along as well.
        sfingeService.finalizarEnvio(chavePacote, retornoEnviarDTO);
        return retornoEnviarDTO;
    }
    
    public void processarNotasFiscais(int mes, int ano, int batchSize,
            Consumer<List<NotaFiscalServicoDTO>> consumer) {

        // Each repository batch of notes is mapped one to one, with no filtering, and given to the
        // consumer; in enviarStream that consumer sends the batch as one partial lot.
        notaFiscalRepository.streamNotas(mes, ano, batchSize, notas -> {
            List<NotaFiscalServicoDTO> dtos = notas.stream()
                    .map(this::mapNotaFiscalToDTO)
                    .collect(Collectors.toList());
            consumer.accept(dtos);
        });
    }
    
    /**
     * The model is fixed to "00", the series is the text form of the series code, and the issue
     * date keeps only the date part of the stored value. Fields with no source here are null,
     * including the works details, and the ISS and base values go through Utils.formatarValor.
     */
    private NotaFiscalServicoDTO mapNotaFiscalToDTO(NotaFiscal notaFiscal) {
        return NotaFiscalServicoDTO.builder()
                .modeloNFSe("00")
                .cnpjTomadorServico(notaFiscal.getCnpjTomador())
                .codigoMunicipio(entidade.getIbge())
                .codigoVerificacao(notaFiscal.getCodigoVerificacao())
                .dataEmissao(notaFiscal.getDataEmissao().toLocalDate())
                .indicativoOptanteSimples(notaFiscal.getOptanteSimplesNacional())
                .numeroMatriculaContribuinte(notaFiscal.getCodigoContribuinte())
                .numeroNFSe(notaFiscal.getNumeroNfse())
                .numeroRPS(notaFiscal.getNumeroRps())
                .razaoSocialTomadorServico(notaFiscal.getNomeTomador())
                .serieNFSe(notaFiscal.getCodigoSerieNfse().toString())
                .serieRPS(notaFiscal.getSerieRps())
                .baseCalculo(Utils.formatarValor(notaFiscal.getBaseCalculo()))
                .valorLiquidoNFSe(null)
                .valorISS(Utils.formatarValor(notaFiscal.getValorIss()))
                .itensNotaFicalServico(mapItensServicoDTO(notaFiscal))
                .intermediarios(mapIntermediarioDTO(notaFiscal))
                .detalhesObraEngenhariaArquitetura(null)
                .tipoBeneficioFiscal(notaFiscal.getTipoBeneficioFiscal().getId())
                .legislacaoBeneficioFiscal(null)
                .outrasInformacoes(null)
                .urlAcessoNFSe(null)
                .build();
    }

    /**
     * Item value maps from the unit value, and item-level ISS is left null; the ISS amount goes
     * only on the note. Items are numbered 1, 2, 3 in their order on the note.
     */
    private List<ItemNotaFiscalServicoDTO> mapItensServicoDTO(NotaFiscal notaFiscal) {
        // An AtomicInteger is used because the lambda cannot change a local int; it starts at
        // zero, so the first incrementAndGet yields 1.
        AtomicInteger sequencial = new AtomicInteger();
        return notaFiscal.getItensNotaFiscal().stream().map(itemNotaFiscal -> ItemNotaFiscalServicoDTO.builder()
                    .sequencial(String.valueOf(sequencial.incrementAndGet()))
                    .anoLancamentoCreditoTributario(null)
                    .codigoLancamentoCreditoTributario(null)
                    .codigoLocalPrestacaoServico(itemNotaFiscal.getMunicipioPrestacao())
                    .codigoMunicipioIncidenciaISS(itemNotaFiscal.getMunicipioIncidencia())
                    .codigoPais(itemNotaFiscal.getCodigoPais())
                    .codigoTributacaoMunicipio(itemNotaFiscal.getCodigoAtividade())
                    .codigoCNAE(null)
                    .codigoNBS(itemNotaFiscal.getNbs())
                    .discriminacao(itemNotaFiscal.getDiscriminacao())
                    .indicativoTomadorResponsavelRetencao(itemNotaFiscal.getResponsavelRetencao())
                    .issRetido(itemNotaFiscal.getIssRetido())
                    .quantidadeServico(itemNotaFiscal.getQuantidade())
                    .tipoExigibilidadeISS(itemNotaFiscal.getTipoExigibilidade().getId())
                    .identificacaoNaoExigibilidade(null)
                    .numeroProcesso(itemNotaFiscal.getNumeroProcessoExigibilidade())
                    .valorDeducoes(Utils.formatarValor(itemNotaFiscal.getValorDeducoes()))
                    .valorISS(null)
                    .valorServico(Utils.formatarValor(itemNotaFiscal.getValorUnitario()))
                    .aliquota(Utils.formatarValor(itemNotaFiscal.getAliquota()))
                    .descontoCondicionado(Utils.formatarValor(itemNotaFiscal.getDescontoCondicionado()))
                    .descontoIncondicionado(Utils.formatarValor(itemNotaFiscal.getDescontoIncondicionado()))
                    .build())
                .collect(Collectors.toList());
    }

    private List<IntermediarioDTO> mapIntermediarioDTO(NotaFiscal notaFiscal) {
        // Without an intermediary CNPJ the field is null rather than an empty list. Otherwise a
        // one-element list carries the CNPJ and the name, with the name taken as it is.
        if (notaFiscal.getCnpjIntermediario() == null) {
            return null;
        }
        return List.of(IntermediarioDTO.builder()
                    .cpfCnpjIntermediario(notaFiscal.getCnpjIntermediario())
                    .razaoSocialIntermediario(notaFiscal.getNomeIntermediario())
                    .build());
    }

    private List<DetalheObraEngenhariaArquiteturaDTO> mapObraToDTO(NotaFiscal notaFiscal) {
        return List.of(DetalheObraEngenhariaArquiteturaDTO.builder()
                    .art(notaFiscal.getArtObra())
                    .codigObra(notaFiscal.getMatriculaObra())
                    .build());
    }
    
    public void processarCancelamentos(int mes, int ano, int batchSize,
            Consumer<List<CancelamentoNotaFiscalServicoDTO>> consumer) {

        // Same batch flow as processarNotasFiscais: every cancellation is mapped, none is filtered
        // out, and each batch list goes to the consumer.
        notaFiscalRepository.streamCancelamentos(mes, ano, batchSize, cancelamentos -> {
            List<CancelamentoNotaFiscalServicoDTO> dtos = cancelamentos.stream()
                    .map(this::mapCancelamentoToDTO)
                    .collect(Collectors.toList());
            consumer.accept(dtos);
        });
    }

    /**
     * The note number is sent as the text of the stored number and the model is fixed to "00". The
     * substitute list comes from mapSubstitutaToDTO and is null when there is no substitute.
     */
    private CancelamentoNotaFiscalServicoDTO mapCancelamentoToDTO(NotaFiscalCancelada notaFiscalCancelada) {
        return CancelamentoNotaFiscalServicoDTO.builder()
                .dataCancelamento(notaFiscalCancelada.getDataCancelamento())
                .modeloNFSe("00")
                .motivoCancelamento(notaFiscalCancelada.getMotivoCancelamento())
                .numeroMatriculaContribuinte(notaFiscalCancelada.getCodContribuinteCancelada())
                .numeroNFSe(notaFiscalCancelada.getNroNotaCancelada().toString())
                .serieNFSe(notaFiscalCancelada.getSerieNotaCancelada())
                .tipoCancelamento(notaFiscalCancelada.getTipoCancelamento().getId())
                .notaFiscalServicoSubstitutiva(mapSubstitutaToDTO(notaFiscalCancelada))
                .build();
    }

    private List<NotaFiscalServicoSubstitutivaDTO> mapSubstitutaToDTO(NotaFiscalCancelada notaFiscalCancelada) {
        // A substitute note exists only when its number is set. In that case one entry is built
        // with the substitute's number as text, its series and its contributor code; for example,
        // a cancelled note replaced by note 57 yields a single entry with number "57".
        if (notaFiscalCancelada.getNroNotaSubstituta() != null) {
            return List.of(NotaFiscalServicoSubstitutivaDTO.builder()
                         .modeloNFSeSubstitutiva("00")
                         .numeroDocumentoContribuinteSubstitutiva(notaFiscalCancelada.getCodContribuinteSubstituto())
                         .numeroNFSeSubstitutiva(notaFiscalCancelada.getNroNotaSubstituta().toString())
                         .serieNFSeSubstitutiva(notaFiscalCancelada.getSerieNotaSubstituta())
                         .build());
        }
        return null;
    }

    /**
     * Splits referencia into year and month with Utils.intToYearMonth and resolves the package key
     * once, so both tasks send under the same key. A new two-thread pool runs the note stream and
     * the cancellation stream at the same time, so sfingeService.enviarERegistrar and the client
     * are called from two threads concurrently.
     */
    private void enviarStream(int referencia) {
        YearMonth ref = Utils.intToYearMonth(referencia);
        int ano = ref.getYear();
        int mes = ref.getMonthValue();
        String chavePacote = sfingeHolder.validarChavePacoteNotaFiscal(() -> sfingeService.recuperarChave(referencia, Pacote.NOTAS_FISCAIS));
        
        ExecutorService executor = Executors.newFixedThreadPool(2);
        List<Callable<Void>> tasks = new ArrayList<>();
        
        // Task 1: Notas Fiscais Entregues
        tasks.add(() -> {
            processarNotasFiscais(mes, ano, BATCH_SIZE, batch -> {
                // Each batch becomes a NotaFiscalDTO with only the notes list set; the
                // cancellation task builds the same wrapper with only the cancellations list set.
                NotaFiscalDTO dto = NotaFiscalDTO.builder()
                    .notasFicaisServico(batch)
                    .build();
                
                log.info("Enviando lote notas fiscais: mes={}, ano={}", mes, ano);

                // The client call is passed as a lambda for enviarERegistrar to run. This task
                // passes the label NOTAS_FISCAIS and the cancellation task passes
                // NOTAS_FISCAIS_CANCELADAS, both together with the batch size.
                sfingeService.enviarERegistrar(
                    chavePacote,
                    "NOTAS_FISCAIS",
                    dto,
                    () -> notasFiscaisClient.enviarParcialLote(chavePacote, dto),
                    null,
                    referencia,
                    batch.size()
                );
            });
            // Callable needs a return value, and returning null completes the Void task.
            return null;
        });
        
        // Task 2: Notas Canceladas
        tasks.add(() -> {
            processarCancelamentos(mes, ano, BATCH_SIZE, batch -> {
                NotaFiscalDTO dto = NotaFiscalDTO.builder()
                    .cancelamentoNotasFicaisServico(batch)
                    .build();
                
                log.info("Enviando lote notas canceladas: mes={}, ano={}", mes, ano);
                
                sfingeService.enviarERegistrar(
                    chavePacote,
                    "NOTAS_FISCAIS_CANCELADAS",
                    dto,
                    () -> notasFiscaisClient.enviarParcialLote(chavePacote, dto),
                    null,
                    referencia,
                    batch.size()
                );
            });
            return null;
        });
        
        try {
            log.info("Iniciando envio de lotes parciais");
            // invokeAll blocks until both tasks have completed, normally or by exception. A task's
            // failure is then thrown to the caller.
            for (Future<Void> future : executor.invokeAll(tasks)) {
                // Futures are checked in task order, so if both tasks fail, the notes task's
                // failure is the one thrown.
                future.get();
            }
            log.info("Envio finalizado");
        } catch (InterruptedException e) {
            log.error("Erro na execução paralela", e);
            // Restores the interrupt flag, since catching the exception clears it, and tells the
            // caller that the sending stopped.
            Thread.currentThread().interrupt();
            throw new ZalletoException("Envio interrompido", e);
        } catch (ExecutionException e) {
            // Unwraps the task's own exception so the caller gets its message and cause; a cause
            // without a message shows as "null" in the text.
            throw new ZalletoException("Erro no envio: " + e.getCause().getMessage(), e.getCause());
        } finally {
            // Runs on success and on every failure, so the pool's threads can end; each call to
            // enviarStream creates and shuts down its own pool.
            executor.shutdown();
        }
    }
}
