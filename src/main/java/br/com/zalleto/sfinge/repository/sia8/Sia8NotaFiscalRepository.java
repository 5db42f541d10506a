/*
 * Streams one month of invoices with their items, and of invoice cancellations, out of the
 * database in batches passed to a caller-supplied consumer. Each stream method builds one SQL
 * query and runs it through JdbcTemplate on a forward-only, read-only statement whose fetch size
 * equals the batch size. Rows go to a BatchRowCallbackHandler, and after the query returns the
 * method calls flush so the last partial batch is delivered. Invoices arrive as one row per item,
 * so streamNotas overrides the handler to fold consecutive rows with the same id into one
 * NotaFiscal, using mapNotaHeader on the first row and mapItem on every row. Cancellations map one
 * row to one object through mapCancelamento.
 */
package br.com.zalleto.sfinge.repository.sia8;

import br.com.zalleto.sfinge.dto.sia.ItemNotaFiscal;
import br.com.zalleto.sfinge.dto.sia.NotaFiscal;
import br.com.zalleto.sfinge.dto.sia.NotaFiscalCancelada;
import br.com.zalleto.sfinge.repository.NotaFiscalRepository;
import br.com.zalleto.sfinge.repository.helper.BatchRowCallbackHandler;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Spring registers this implementation of NotaFiscalRepository only when the property
 * sfinge.sia.version equals sia8, so another implementation can serve other values.
 */
@Repository
@ConditionalOnProperty(name = "sfinge.sia.version", havingValue = "sia8")
public class Sia8NotaFiscalRepository implements NotaFiscalRepository {
    
    private static final Logger log = LoggerFactory.getLogger(Sia8NotaFiscalRepository.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public void streamNotas(int mes, int ano, int batchSize, Consumer<List<NotaFiscal>> consumer) {
        // Inner joins drop invoices that have no item, movement or activity row. Each item repeats
        // the invoice columns, and ORDER BY cod_nfs keeps an invoice's rows adjacent, which the
        // grouping in processRow depends on. The GUIA subquery takes the first matching guide, and
        // with no ORDER BY inside it, which guide that is when several exist is not fixed.
        String sql = """
            SELECT
                nfs.cod_nfs, mec.cod_mod_mec, mec.cod_mbl_mec, mec.cod_cnt_mec, coalesce(nfs.valoriss_nfs,0) as valoriss_nfs, nfs.nrnota_nfs, nfs.dataemissao_nfs, nfs.horaemissao_nfs,
                nfs.tiponota_nfs, nfs.codigoverificacao_nfs, nfs.cpf_cnpj_tom_nfs, nfs.nome_razaosocial_tom_nfs, nfs.impostoretido_nfs, nfs.responsavelretencao_nfs,
                coalesce(nfs.basecalculoiss_nfs,0) as basecalculoiss_nfs, nfs.cd_municipioprestacao_nfs, nfs.cd_municipioincidenciaiss_nfs, coalesce(snf.cod_snf,0) as cod_snf, snf.serie_snf,
                nfs.numerorps_nfs, nfs.serierps_nfs, nfs.numero_art_nfs, nfs.nromatric_obra_nfs, coalesce(nfs.valorirrf_nfs,0) as valorirrf_nfs,
                coalesce(nfs.valorpis_nfs,0) as valorpis_nfs, coalesce(nfs.valorcofins_nfs,0) as valorcofins_nfs,
                coalesce(nfs.valorcsll_nfs,0) as valorcsll_nfs, coalesce(nfs.valorsest_nfs,0) as valorsest_nfs, nfi.descricao_nfi, coalesce(nfi.quantidade_nfi,0) as quantidade_nfi,
                coalesce(nfi.vlr_unitario_nfi,0) as vlr_unitario_nfi, coalesce(nfi.valor_nfi,0) as valor_nfi, coalesce(nfs.aliquota_nfs,0) as aliquota_nfi,
                coalesce(nfi.desccondicional_nfi,0) as desccondicional_nfi, coalesce(nfi.descincondicional_nfi,0) as descincondicional_nfi, coalesce(nfi.deducaobase_nfi,0) as deducaobase_nfi,
                ati.codigo_ati, nfs.cod_ati_nfs, coalesce(nfi.valorincentivo_nfi,0) as valorincentivo_nfi, nfs.cod_snb_nfs, nfs.optantesimples_pre_nfs,
                (
              SELECT first 1 gis.cod_par_gis
              FROM LI_GUIASISSNOTA gno
              INNER JOIN LI_GUIASISS gis ON gno.COD_GIS_GNO = gis.COD_GIS
              WHERE gno.COD_NFS_GNO = nfs.COD_NFS
                ) AS GUIA
            FROM LI_NOTAFISCAL nfs
            INNER JOIN LI_NOTAFISCAL_ITENS nfi ON nfi.COD_NFS_NFI = nfs.COD_NFS
            INNER JOIN LI_MOVIMENTOECO mec ON mec.COD_MEC = nfs.COD_MEC_NFS
            INNER JOIN LI_ATIVIDADES ati ON ati.COD_ATI = nfs.COD_ATI_NFS
            LEFT JOIN li_serienf snf on snf.cod_snf = nfs.cod_snf_nfs
            WHERE nfs.STATUS_NFS = 'N'
              AND nfs.TIPONOTA_NFS IN ('C', 'A')
              AND mec.MES_MEC = ?
              AND mec.ANO_MEC = ?
            ORDER BY nfs.cod_nfs
            """;

        // The row mapper is null because processRow is overridden here and maps rows itself
        // instead of one row per object.
        BatchRowCallbackHandler<NotaFiscal> handler = new BatchRowCallbackHandler<>(batchSize, null, consumer) {
            
            // The invoice still collecting items; it joins the batch only once a row with a
            // different id appears, or at flush.
            private NotaFiscal currentNota;
            private Long currentId;
            private final List<NotaFiscal> batch = new ArrayList<>();

            @Override
            public void processRow(ResultSet rs) throws SQLException {
                try {
                    Long id = rs.getLong("cod_nfs");
                    // A new id closes the previous invoice. For example, rows with ids 10, 10 and
                    // 11 give invoice 10 with two items, and invoice 11 is opened when its first
                    // row arrives.
                    if (currentId == null || !currentId.equals(id)) {
                        // Nova nota
                        if (currentNota != null) {
                            batch.add(currentNota);
                            // With batchSize 2 and ids 10, 11 and 12, the batch holds 10 and 11
                            // when 12 arrives and is sent then, and 12 waits for flush.
                            if (batch.size() >= batchSize) {
                                // A copy is passed because batch is cleared right after, which
                                // would otherwise empty the list the consumer received.
                                consumer.accept(new ArrayList<>(batch));
                                batch.clear();
                            }
                        }
                        currentId = id;
                        // Header fields are read only from the first row of each invoice, so later
                        // rows with the same id contribute only their item columns.
                        currentNota = mapNotaHeader(rs);
                    }
                    currentNota.getItensNotaFiscal().add(mapItem(rs));
                } catch (Exception e) {
                    log.error("Erro ao processar linha no BatchRowCallbackHandler", e);
                    // The exception is logged here and rethrown unchanged, so the query stops at
                    // the first bad row.
                    throw e;
                }
            }

            @Override
            public void flush() {
                // The last invoice never sees a following id, so without this step it would be
                // lost. Setting it to null stops a second flush from adding it again.
                if (currentNota != null) {
                    batch.add(currentNota);
                    currentNota = null;
                }
                if (!batch.isEmpty()) {
                    consumer.accept(new ArrayList<>(batch));
                    batch.clear();
                }
            }
        };

        jdbcTemplate.query(psc -> {
            PreparedStatement ps = psc.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // The fetch size asks the driver to fetch about one batch of rows per round trip
            // instead of loading the whole month at once.
            ps.setFetchSize(batchSize);
            ps.setInt(1, mes);
            ps.setInt(2, ano);
            return ps;
        }, handler);
        
        // Must run after query returns so the final invoice and any partial batch reach the
        // consumer.
        handler.flush();
    }

    private NotaFiscal mapNotaHeader(ResultSet rs) throws SQLException {
        // Date and time are stored in separate columns and combined here. A missing time gives
        // midnight of that day, and a missing date leaves dataEmissao null whatever the time
        // holds.
        Date date = rs.getDate("dataemissao_nfs");
        Time time = rs.getTime("horaemissao_nfs");
        LocalDateTime dataEmissao = null;
        if (date != null) {
            if (time != null) {
                dataEmissao = date.toLocalDate().atTime(time.toLocalTime());
            } else {
                dataEmissao = date.toLocalDate().atStartOfDay();
            }
        }

        // The item list starts empty and mutable because processRow appends one ItemNotaFiscal per
        // row to it. Numeric getters such as getLong return 0 for SQL NULL, and the serie code is
        // already 0 when no series exists because of the coalesce.
        return NotaFiscal.builder()
            .codigo(rs.getLong("cod_nfs"))
            .numeroNfse(rs.getLong("nrnota_nfs"))
            .modulo(rs.getInt("cod_mod_mec"))
            .cadastro(rs.getString("cod_mbl_mec"))
            .codigoContribuinte(rs.getString("cod_cnt_mec"))
            .dataEmissao(dataEmissao)
            .tipoNota(rs.getString("tiponota_nfs"))
            .codigoVerificacao(rs.getString("codigoverificacao_nfs"))
            .cnpjTomador(rs.getString("cpf_cnpj_tom_nfs"))
            .nomeTomador(rs.getString("nome_razaosocial_tom_nfs"))
            .codigoSerieNfse(rs.getInt("cod_snf"))
            .serieNfse(rs.getString("serie_snf"))
            .numeroRps(rs.getLong("numerorps_nfs"))
            .serieRps(rs.getString("serierps_nfs"))
            .baseCalculo(rs.getBigDecimal("basecalculoiss_nfs"))
            .valorIss(rs.getBigDecimal("valoriss_nfs"))
            .artObra(rs.getString("numero_art_nfs"))
            .matriculaObra(rs.getString("nromatric_obra_nfs"))
            .valorIrrf(rs.getBigDecimal("valorirrf_nfs"))
            .valorPis(rs.getBigDecimal("valorpis_nfs"))
            .valorCofins(rs.getBigDecimal("valorcofins_nfs"))
            .valorCsll(rs.getBigDecimal("valorcsll_nfs"))
            .valorSest(rs.getBigDecimal("valorsest_nfs"))
            .optanteSimplesNacional(rs.getString("optantesimples_pre_nfs"))
            .guia(rs.getString("GUIA"))
            .itensNotaFiscal(new ArrayList<>())
            .build();
    }

    private ItemNotaFiscal mapItem(ResultSet rs) throws SQLException {
        // Several values here, such as aliquota, ISS retention and the municipalities, come from
        // invoice columns, so every item of an invoice carries the same values for them.
        return ItemNotaFiscal.builder()
            .discriminacao(rs.getString("descricao_nfi"))
            .quantidade(rs.getInt("quantidade_nfi"))
            .valorServico(rs.getBigDecimal("valor_nfi"))
            .aliquota(rs.getBigDecimal("aliquota_nfi"))
            .descontoCondicionado(rs.getBigDecimal("desccondicional_nfi"))
            .descontoIncondicionado(rs.getBigDecimal("descincondicional_nfi"))
            .codigoAtividade(rs.getString("codigo_ati"))
            .issRetido(rs.getString("impostoretido_nfs"))
            .responsavelRetencao(rs.getString("responsavelretencao_nfs"))
            .municipioIncidencia(rs.getInt("cd_municipioincidenciaiss_nfs"))
            .municipioPrestacao(rs.getInt("cd_municipioprestacao_nfs"))
            .nbs(rs.getString("cod_snb_nfs"))
            .valorDeducoes(rs.getBigDecimal("deducaobase_nfi"))
            .valorUnitario(rs.getBigDecimal("vlr_unitario_nfi"))
            .valorIncentivo(rs.getBigDecimal("valorincentivo_nfi"))
            .build();
    }


    @Override
    public void streamCancelamentos(int mes, int ano, int batchSize, Consumer<List<NotaFiscalCancelada>> consumer) {
        // The range covers the whole calendar month. For mes 2 in a leap year, lengthOfMonth
        // returns 29, so the range runs from day 1 to day 29. A mes outside 1 to 12 makes
        // LocalDate.of throw before any query runs.
        LocalDate dataInicial = LocalDate.of(ano, mes, 1);
        LocalDate dataFinal = LocalDate.of(ano, mes,
                YearMonth.of(ano, mes).lengthOfMonth());
        // Left joins keep cancellations that have no substitute invoice or no series. In that case
        // the substitute columns come back NULL, and the series codes come back 0 through
        // coalesce.
        String sql = """
                select nca.datacancela_nca, nca.detalhemotivo_nca,
                       can.nrnota_nfs as NRO_NOTA_CAN, mc.cod_cnt_mec as COD_CNT_CAN, coalesce(cs.cod_snf,0) as SERIE_CAN,
                       sub.nrnota_nfs as NRO_NOTA_SUB, ms.cod_cnt_mec as COD_CNT_SUB, coalesce(ss.cod_snf,0) as SERIE_SUB
                from li_notasubcancelada nca
                inner join li_notafiscal can on nca.cod_nfs_nca = can.cod_nfs
                inner join li_movimentoeco mc on mc.cod_mec = can.cod_mec_nfs
                left join li_serienf cs on cs.cod_snf = can.cod_snf_nfs
                left join li_notafiscal sub on nca.codsub_nfs_nca = sub.cod_nfs
                left join li_movimentoeco ms on ms.cod_mec = sub.cod_mec_nfs
                left join li_serienf ss on ss.cod_snf = sub.cod_snf_nfs
                where nca.datacancela_nca between ? AND ?
                """;

        // The RowMapper interface does not let this lambda throw SQLException, so
        // mapCancelamento's checked exception is passed through sneakyThrow.
        BatchRowCallbackHandler<NotaFiscalCancelada> handler = new BatchRowCallbackHandler<>(batchSize,
                (rs, rowNum) -> {
                    try {
                        return mapCancelamento(rs);
                    } catch (SQLException e) {
                        // The throw keyword is used because sneakyThrow declares a return value,
                        // which tells the compiler the lambda ends here. The call itself throws
                        // the original exception.
                        throw sneakyThrow(e);
                    }
                }, consumer);

        jdbcTemplate.query(psc -> {
            PreparedStatement ps = psc.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            // SQL BETWEEN includes both ends, so cancellations on the first and last day of the
            // month are selected.
            ps.setDate(1, Date.valueOf(dataInicial));
            ps.setDate(2, Date.valueOf(dataFinal));
            return ps;
        }, handler);
        // Called after the query so rows still held by the handler reach the consumer.
        handler.flush();
    }

    private NotaFiscalCancelada mapCancelamento(ResultSet rs) throws SQLException {
        // The series codes are numeric columns read as strings, so an invoice with no series gives
        // the string "0".
        return NotaFiscalCancelada.builder()
                .dataCancelamento(rs.getDate("datacancela_nca").toLocalDate())
                .motivoCancelamento(rs.getString("detalhemotivo_nca"))
                .codContribuinteCancelada(rs.getString("COD_CNT_CAN"))
                .nroNotaCancelada(rs.getLong("NRO_NOTA_CAN"))
                .serieNotaCancelada(rs.getString("SERIE_CAN"))
                .nroNotaSubstituta(rs.getObject("NRO_NOTA_SUB", Long.class))
                .serieNotaSubstituta(rs.getString("SERIE_SUB"))
                .codContribuinteSubstituto(rs.getString("COD_CNT_SUB"))
                .build();
    }

    // Rethrows a checked exception unwrapped from a lambda that cannot declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked at runtime, so the original SQLException
        // propagates without being wrapped in another exception.
        throw (T) thrown;
    }
}
