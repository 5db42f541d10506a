/*
 * Reads service invoices for one month from the SIA database and streams them to a consumer in
 * lists of at most batchSize items, in the form the NotaFiscalRepository interface defines.
 * streamNotas runs one joined query in which each row is one invoice item, and an anonymous
 * BatchRowCallbackHandler regroups consecutive rows into a NotaFiscal through mapNotaHeader and
 * mapItem. streamCancelamentos does the same for cancellations, with one object per row, through
 * mapCancelamento. Both methods must call flush after the query returns, or the last partial batch
 * is never delivered.
 */
package br.com.zalleto.sfinge.repository.sia7;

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

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Spring creates this bean when sfinge.sia.version is sia7 or the property is absent, so it is the
 * default implementation; company code 1 is fixed in every query.
 */
@Slf4j
@Repository
@ConditionalOnProperty(name = "sfinge.sia.version", havingValue = "sia7", matchIfMissing = true)
public class Sia7NotaFiscalRepository implements NotaFiscalRepository {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Only notes with STATUS_NFS 'N' and type 'C' or 'A' are read, and the month is the economic
     * movement's MES_MEC/ANO_MEC, not the emission date.
     */
    @Override
    public void streamNotas(int mes, int ano, int batchSize, Consumer<List<NotaFiscal>> consumer) {
        // The GUIA subquery takes at most one guide per note and joins its three fields with '|';
        // a note with no guide gets null.
        final String sql = """
                SELECT
                    nfs.cod_nfs, nfs.cod_mod_nfs, nfs.cadastro_nfs, nfs.cod_cnt_nfs, coalesce(nfs.valoriss_nfs,0) as valoriss_nfs, nfs.nrnota_nfs, nfs.dataemissao_nfs, nfs.horaemissao_nfs,
                    nfs.tiponota_nfs, nfs.codigoverificacao_nfs, nfs.cpf_cnpj_nfs, nfs.nome_razaosocial_nfs, nfs.impostoretido_nfs, nfs.responsavelretencao_nfs,
                    coalesce(nfs.basecalculoiss_nfs,0) as basecalculoiss_nfs, nfs.cd_municipioprestacao_nfs, nfs.cd_municipioincidenciaiss_nfs, coalesce(snf.cod_snf,0) as cod_snf, snf.serie_snf,
                    nfs.numerorps_nfs, nfs.serierps_nfs, nfs.numero_art_nfs, nfs.nromatric_obra_nfs, coalesce(nfs.valorirrf_nfs,0) as valorirrf_nfs,
                    coalesce(nfs.valorpis_nfs,0) as valorpis_nfs, coalesce(nfs.valorcofins_nfs,0) as valorcofins_nfs,
                    coalesce(nfs.valorcsll_nfs,0) as valorcsll_nfs, coalesce(nfs.valorsest_nfs,0) as valorsest_nfs, nfi.item_nfi, nfi.descri_nfi, coalesce(nfi.quantidade_nfi,0) as quantidade_nfi,
                    coalesce(nfi.vlr_unitario_nfi,0) as vlr_unitario_nfi, coalesce(nfi.valor_nfi,0) as valor_nfi, coalesce(nfi.aliquota_nfi,0) as aliquota_nfi,
                    coalesce(nfi.desccondicional_nfi,0) as desccondicional_nfi, coalesce(nfi.descincondicional_nfi,0) as descincondicional_nfi, coalesce(nfi.deducaobase_nfi,0) as deducaobase_nfi,
                    nfi.cod_atv_nfi, nfi.cod_atd_nfi, coalesce(nfi.valorincentivo_nfi,0) as valorincentivo_nfi, nfi.cod_snb_nfi, nfs.optantesimples_nfs,
                    (
                  SELECT first 1 gis.COD_DIV_GIS||'|'||gis.PARCELA_PAR_GIS||'|'||gis.TP_PAR_GIS
                  FROM LI_GUIASISSNOTA gno
                  INNER JOIN LI_GUIASISS gis ON gno.COD_EMP_GNO = gis.COD_EMP_GIS AND gno.COD_GIS_GNO = gis.COD_GIS
                  WHERE gno.COD_EMP_GNO = 1
                  AND gno.COD_NFS_GNO = nfs.COD_NFS
                    ) AS GUIA
                FROM LI_NOTAFISCAL nfs
                INNER JOIN LI_NOTAFISCAL_ITENS nfi ON nfi.COD_EMP_NFI = nfs.COD_EMP_NFS AND nfi.COD_NFS_NFI = nfs.COD_NFS
                INNER JOIN LI_MOVIMENTOECO mec ON mec.COD_EMP_MEC = nfs.COD_EMP_NFS AND mec.COD_MEC = nfs.COD_MEC_NFS
                LEFT JOIN li_serienf snf on snf.cod_emp_snf = nfs.cod_emp_nfs and snf.cod_snf = nfs.cod_snf_nfs
                WHERE nfs.COD_EMP_NFS = 1
                  AND nfs.STATUS_NFS = 'N'
                  AND nfs.TIPONOTA_NFS IN ('C', 'A')
                  AND mec.MES_MEC = ?
                  AND mec.ANO_MEC = ?
                ORDER BY nfs.cod_nfs
                """;

        // Agrupa as linhas de itens em uma nota por cod_nfs (a consulta vem ordenada por cod_nfs)
        BatchRowCallbackHandler<NotaFiscal> handler = new BatchRowCallbackHandler<>(batchSize, null, consumer) {

            // The note being assembled from the current run of rows; it is still open until a row
            // with another cod_nfs or flush closes it.
            private NotaFiscal currentNota;
            // Null until the first row, which makes the first row always start a new note.
            private Long currentId;
            // Counts whole notes, not rows, so batchSize limits the notes per call however many
            // items each has.
            private final List<NotaFiscal> batch = new ArrayList<>();

            @Override
            public void processRow(ResultSet rs) throws SQLException {
                try {
                    Long id = rs.getLong("cod_nfs");
                    // Grouping relies on ORDER BY cod_nfs keeping each note's rows contiguous;
                    // without it one note would be split into several objects.
                    if (currentId == null || !currentId.equals(id)) {
                        if (currentNota != null) {
                            batch.add(currentNota);
                            if (batch.size() >= batchSize) {
                                // A copy is passed because the list is cleared on the next line
                                // and reused for the next batch.
                                consumer.accept(new ArrayList<>(batch));
                                batch.clear();
                            }
                        }
                        currentId = id;
                        // Header fields come only from the first row of a note, since the other
                        // rows repeat the same note columns.
                        currentNota = mapNotaHeader(rs);
                    }
                    // Every row, including the first of a note, adds exactly one item.
                    currentNota.getItensNotaFiscal().add(mapItem(rs));
                } catch (Exception e) {
                    log.error("Erro ao processar linha no BatchRowCallbackHandler", e);
                    // Rethrowing aborts the query, so jdbcTemplate.query throws and the flush
                    // after it is never reached; notes already delivered stay delivered.
                    throw e;
                }
            }

            @Override
            public void flush() {
                // Closes the note still open after the last row, which no later id change can
                // close.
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

        // Forward-only and read-only cursor with a fetch size equal to batchSize, so rows are
        // pulled from the driver in chunks instead of all at once.
        jdbcTemplate.query(psc -> {
            PreparedStatement ps = psc.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            ps.setInt(1, mes);
            ps.setInt(2, ano);
            return ps;
        }, handler);
        // Required: without it the last note and any partial batch are lost; with no rows at all,
        // nothing is sent to the consumer.
        handler.flush();
    }

    private NotaFiscal mapNotaHeader(ResultSet rs) throws SQLException {
        // Both values null gives a null dataEmissao; a date without a time is set to midnight.
        Date date = rs.getDate("dataemissao_nfs");
        Time time = rs.getTime("horaemissao_nfs");
        LocalDateTime dataEmissao;
        if (date != null) {
            if (time != null) {
                dataEmissao = date.toLocalDate().atTime(time.toLocalTime());
            } else {
                dataEmissao = date.toLocalDate().atStartOfDay();
            }
        } else {
            dataEmissao = null;
        }

        return NotaFiscal.builder()
                .codigo(rs.getLong("cod_nfs"))
                .numeroNfse(rs.getLong("nrnota_nfs"))
                .modulo(rs.getInt("cod_mod_nfs"))
                .cadastro(rs.getString("cadastro_nfs"))
                .codigoContribuinte(rs.getString("cod_cnt_nfs"))
                .dataEmissao(dataEmissao)
                .tipoNota(rs.getString("tiponota_nfs"))
                .codigoVerificacao(rs.getString("codigoverificacao_nfs"))
                .cnpjTomador(rs.getString("cpf_cnpj_nfs"))
                .nomeTomador(rs.getString("nome_razaosocial_nfs"))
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
                .optanteSimplesNacional(rs.getString("optantesimples_nfs"))
                .guia(rs.getString("GUIA"))
                .itensNotaFiscal(new ArrayList<>())
                .build();
    }

    /**
     * Retention flag, responsible party and municipalities are note columns, copied onto every
     * item because each joined row carries them.
     */
    private ItemNotaFiscal mapItem(ResultSet rs) throws SQLException {
        return ItemNotaFiscal.builder()
                .sequencial(rs.getInt("item_nfi"))
                .discriminacao(rs.getString("descri_nfi"))
                .quantidade(rs.getInt("quantidade_nfi"))
                .valorServico(rs.getBigDecimal("valor_nfi"))
                .aliquota(rs.getBigDecimal("aliquota_nfi"))
                .descontoCondicionado(rs.getBigDecimal("desccondicional_nfi"))
                .descontoIncondicionado(rs.getBigDecimal("descincondicional_nfi"))
                .codigoAtividade(rs.getString("cod_atv_nfi").concat(rs.getString("cod_atd_nfi")))
                .issRetido(rs.getString("impostoretido_nfs"))
                .responsavelRetencao(rs.getString("responsavelretencao_nfs"))
                .municipioIncidencia(rs.getInt("cd_municipioincidenciaiss_nfs"))
                .municipioPrestacao(rs.getInt("cd_municipioprestacao_nfs"))
                .nbs(rs.getString("cod_snb_nfi"))
                .valorDeducoes(rs.getBigDecimal("deducaobase_nfi"))
                .valorUnitario(rs.getBigDecimal("vlr_unitario_nfi"))
                .valorIncentivo(rs.getBigDecimal("valorincentivo_nfi"))
                .build();
    }

    @Override
    public void streamCancelamentos(int mes, int ano, int batchSize, Consumer<List<NotaFiscalCancelada>> consumer) {
        // The range covers the whole calendar month, for example day 1 to 30 for mes 4, and day 28
        // or 29 in February depending on ano; a mes outside 1 to 12 throws DateTimeException
        // before any query runs.
        var dataInicial = LocalDate.of(ano, mes, 1);
        var dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());

        // BETWEEN is inclusive, so cancellations on the first and last day both count; a
        // substitute note and both series are optional joins.
        String sql = """
                select nca.datacancela_nca, nca.detalhemotivo_nca,
                       can.nrnota_nfs as NRO_NOTA_CAN, can.cod_cnt_nfs as COD_CNT_CAN, coalesce(cs.cod_snf,0) as SERIE_CAN,
                       sub.nrnota_nfs as NRO_NOTA_SUB, sub.cod_cnt_nfs as COD_CNT_SUB, coalesce(ss.cod_snf,0) as SERIE_SUB
                from li_notasubcancelada nca
                inner join li_notafiscal can on nca.cod_emp_nca = can.cod_emp_nfs and nca.cod_nfe_nca = can.cod_nfs
                left join li_serienf cs on cs.cod_emp_snf = can.cod_emp_nfs and cs.cod_snf = can.cod_snf_nfs
                left join li_notafiscal sub on nca.cod_emp_nca = sub.cod_emp_nfs and nca.codsub_nfe_nca = sub.cod_nfs
                left join li_serienf ss on ss.cod_emp_snf = sub.cod_emp_nfs and ss.cod_snf = sub.cod_snf_nfs
                where nca.cod_emp_nca = 1
                and nca.datacancela_nca between ? and ?
                """;

        // Here the base class is used with a row mapper, without the grouping override, because
        // each row is already one cancellation.
        BatchRowCallbackHandler<NotaFiscalCancelada> handler = new BatchRowCallbackHandler<>(batchSize, (rs, rowNum) -> mapCancelamento(rs), consumer);

        jdbcTemplate.query(psc -> {
            PreparedStatement ps = psc.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            ps.setDate(1, Date.valueOf(dataInicial));
            ps.setDate(2, Date.valueOf(dataFinal));
            return ps;
        }, handler);
        // Called after the query so that a last partial batch held by the handler reaches the
        // consumer.
        handler.flush();
    }

    /**
     * The substitute note is left-joined. With no substitute, NRO_NOTA_SUB and COD_CNT_SUB are null
     * and SERIE_SUB is "0" from the coalesce.
     */
    private NotaFiscalCancelada mapCancelamento(ResultSet rs) throws SQLException {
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
}
