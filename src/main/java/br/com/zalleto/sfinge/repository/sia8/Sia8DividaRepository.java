/*
 * Reads debt data from the database used when sfinge.sia.version is sia8. It hands that data to a
 * caller-supplied consumer as lists of CDA or Debito instead of returning it. Each stream method
 * follows the same path: work out the date bounds, build a forward-only, read-only prepared
 * statement with fetch size batchSize, bind the placeholders in the order they appear in the SQL,
 * let a BatchRowCallbackHandler map each row through one private mapper, and call flush once the
 * query has returned. Every mapper sets sia8 to true on what it builds. The only shared state is
 * the injected JdbcTemplate; a new handler is created on every call, so calls never share rows.
 */
package br.com.zalleto.sfinge.repository.sia8;

import br.com.zalleto.sfinge.Utils;
import br.com.zalleto.sfinge.dto.sia.CDA;
import br.com.zalleto.sfinge.dto.sia.Debito;
import br.com.zalleto.sfinge.repository.DividaRepository;
import br.com.zalleto.sfinge.repository.helper.BatchRowCallbackHandler;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.Month;
import java.time.YearMonth;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Spring registers this bean only when sfinge.sia.version has exactly the value sia8; with any
 * other value, or with the property missing, no bean of this class exists.
 */
@Repository
@ConditionalOnProperty(
        name = {"sfinge.sia.version"},
        havingValue = "sia8")
public class Sia8DividaRepository implements DividaRepository {

    // Field-injected by Spring and used by every stream method; each call opens its own statement
    // through it, so the repository keeps no per-call state.
    @Autowired
    private JdbcTemplate jdbcTemplate;

    // Streams documents whose type row has tipo_tpd 19 and whose emission date falls in the month,
    // one row per document and parcela linked through gr_documentos_parcela, so a document tied to
    // three parcelas yields three CDA objects. Inscricao and livro come from left joins, so
    // parcelas without an inscricao still appear.
    @Override
    public void streamCDAs(int mes, int ano, int batchSize, Consumer<List<CDA>> consumer) {
        // mes must be 1 to 12; any other value makes LocalDate.of throw DateTimeException before
        // any SQL runs.
        final LocalDate dataInicial = LocalDate.of(ano, mes, 1);
        // lengthOfMonth gives the last day, so mes 2 gives 28 or 29 and mes 4 gives 30; BETWEEN
        // includes both ends, so the whole month, last day included, is covered.
        final LocalDate dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());
        final String sql = """
                select div.ano_div, div.cod_div, par.parcela_par, par.cod_par, ida.inscri_ida,
                ida.folha_ida, ida.datainscri_ida, lda.exercicio_lda, lda.livro_lda,
                doc.numero_doc, doc.exercicio_doc, doc.cod_cnt_doc, doc.dataemissao_doc,
                doc.dta_inc_doc, doc.dta_alt_doc, doc.status_doc, tpd.cod_mod_tpd
                from gr_documentos_parcela dpa
                inner join fi_parcela par on par.cod_par = dpa.cod_par_dpa
                inner join fi_divida div on div.cod_div = par.cod_div_par
                inner join gr_cad_documentos doc on doc.cod_doc = dpa.cod_doc_dpa
                inner join gr_tipo_documentos tpd on tpd.cod_tpd = doc.cod_tpd_doc
                left join fi_inscricao_da ida on ida.cod_ida = par.cod_ida_par
                left join fi_livros_da lda on lda.cod_lda = ida.cod_lda_ida
                where tpd.tipo_tpd = 19
                and doc.dataemissao_doc between ? and ?
                """;

        // The row number is ignored and each row becomes one CDA through mapCDA; the handler also
        // gets batchSize and the consumer, which receives lists of CDA.
        final var handler = new BatchRowCallbackHandler<>(batchSize, (rs, row) -> mapCDA(rs), consumer);

        jdbcTemplate.query(con -> {
            // Forward-only and read-only let the driver pass over the rows once, in order, without
            // keeping them for scrolling or updates, which suits a single read of a large result.
            var ps = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // The fetch size is a hint for how many rows the driver pulls per round trip; it uses
            // the same number the handler is given as batch size.
            ps.setFetchSize(batchSize);
            // Placeholder 1 is the lower BETWEEN bound and 2 the upper; swapping them would match
            // no rows.
            ps.setDate(1, Date.valueOf(dataInicial));
            ps.setDate(2, Date.valueOf(dataFinal));
            return ps;
        }, handler);
        // Called once, after query has returned and every row has gone through the handler, to
        // pass on any rows the handler still holds.
        handler.flush();
    }

    // Columns from the left joins with fi_inscricao_da and fi_livros_da are null when a parcela
    // has no inscricao; getInt then returns 0 for livro, inscricao, folha and livroReferencia, so
    // 0 means absent. dataemissao_doc can't be null here, because the BETWEEN filter drops rows
    // with a null date, so toLocalDate is called on it directly.
    private CDA mapCDA(ResultSet rs) throws SQLException {
        return CDA.builder()
                .sia8(true)
                .ano(rs.getInt("exercicio_doc"))
                .numero(rs.getInt("numero_doc"))
                .codMod(rs.getInt("cod_mod_tpd"))
                .codCnt(rs.getString("cod_cnt_doc"))
                .status(rs.getString("status_doc"))
                .dataCertidao(rs.getDate("dataemissao_doc").toLocalDate())
                .livro(rs.getInt("livro_lda"))
                .dataInscricao(Utils.datetoLocalDate(rs.getDate("datainscri_ida")))
                .livroReferencia(rs.getInt("exercicio_lda"))
                .inscricao(rs.getInt("inscri_ida"))
                .folha(rs.getInt("folha_ida"))
                .anoDivida(rs.getInt("ano_div"))
                .codigoDivida(rs.getInt("cod_div"))
                .parcela(rs.getInt("parcela_par"))
                .codigoParcela(rs.getInt("cod_par"))
                .dataInsercao(Utils.timestampToOffSetDate(rs.getTimestamp("dta_inc_doc")))
                .dataAlteracao(Utils.timestampToOffSetDate(rs.getTimestamp("dta_alt_doc")))
                .build();
    }

    // Streams closed baixa lines whose fechamento closed in the month and whose tipobaixa_fba is 0
    // or 1, ordered by movement date. The inner join with gr_deparacontabilizacao keeps only lines
    // that have a mapping row for their receita, receita type, situacao and the year ano. A line
    // with no mapping for that year is dropped, and a line with two mappings appears twice. The
    // values 0 and 1 don't overlap 3, 6 and 8 in streamCancelamentos, so for the same month and
    // year a baixa line goes to at most one of the two streams.
    @Override
    public void streamDiarioGeralArrecadacao(int mes, int ano, int batchSize, final Consumer<List<Debito>> consumer) {
        final LocalDate dataInicial = LocalDate.of(ano, mes, 1);
        final LocalDate dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());
        // When parce_par is 'S' the scalar subquery joins cod_lan and nparce_lan with a pipe, so
        // cod_lan 120 with nparce_lan 10 comes out as "120|10"; any other parce_par gives null.
        // A dívida with several tp_lan = 2 lancamentos takes the latest one.
        final String sql = """
                select div.ano_div, div.cod_div, div.cod_cnt_div, div.cod_mod_div,
                par.cod_par, par.parcela_par, par.cod_sit_par, div.cod_rep_div,
                rec.cod_rec, rec.descri_rec, cte.tipo_cte, par.datavenci_par,
                par.ativa_par, par.parce_par, par.executada_par, par.protestado_par,
                ida.inscri_ida, ida.folha_ida, ida.datainscri_ida, lda.exercicio_lda, lda.livro_lda,
                codre_fic, rec.cod_rec, rec.descri_rec, nomre_fic, fba.valor_fba, fba.desconto_fba,
                pbx.datapagto_pbx, pbx.datamovim_pbx, fba.tipobaixa_fba,
                (case par.parce_par
                    when 'S' then
                        (select first 1 cod_lan||'|'||nparce_lan from fi_lancamento lan where lan.cod_div_lan = par.cod_div_par and lan.tp_lan=2 order by cod_lan desc)
                    else null
                    end) as parcelamento
                from fi_fechamento_baixa fba
                inner join fi_baixas pbx on pbx.cod_pbx = fba.cod_pbx_fba
                inner join fi_parcela par on par.cod_par = fba.cod_par_fba
                inner join fi_divida div on div.cod_div = par.cod_div_par
                inner join gr_receita rec on rec.cod_rec = fba.cod_rec_fba
                inner join fi_fechamento ffc on ffc.cod_ffc = fba.cod_ffc_fba
                inner join gr_deparacontabilizacao on cod_rec_dep = cod_rec_fba
                                                          and tiporeceita_dep = tiporeceita_fba
                                                          and tipodivida_dep = situacao_fba
                                                          and exercicio_dep = ?
                left join gr_fichas_receita  on cod_fic_dep = cod_fic
                left join fi_inscricao_da ida on ida.cod_ida = par.cod_ida_par
                left join fi_livros_da lda on lda.cod_lda = ida.cod_lda_ida
                left join gr_classificacaotce cte on cte.cod_cte = rec.cod_cte_rec
                where ffc.datafechado_ffc between ? and ?
                and fba.tipobaixa_fba in (0, 1)
                order by pbx.datamovim_pbx
                """;

        // One Debito per row, so a row repeated by the joins becomes a repeated Debito.
        final var handler = new BatchRowCallbackHandler<>(batchSize, (rs, row) -> mapDebitoDiario(rs), consumer);

        jdbcTemplate.query(con -> {
            var ps = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            // the exercise placeholder comes first in the join, before the date range
            ps.setInt(1, ano);
            // The date bounds become placeholders 2 and 3 because the join's year takes 1; ano
            // therefore sets both exercicio_dep and, through these dates, the closing year.
            ps.setDate(2, Date.valueOf(dataInicial));
            ps.setDate(3, Date.valueOf(dataFinal));
            return ps;
        }, handler);
        handler.flush();
    }

    // cod_div and cod_par are read with getLong here, where most other mappers read them with
    // getInt and widen. pValor is the gross valor_fba; only streamCancelamentos subtracts
    // desconto_fba. ficha comes from the left-joined gr_fichas_receita and is null when the
    // mapping row has no ficha, and infoParcelamento carries the pipe-joined text or null.
    private Debito mapDebitoDiario(ResultSet rs) throws SQLException {
        return Debito.builder()
                .sia8(true)
                .codigoDivida(rs.getLong("cod_div"))
                .codigoParcela(rs.getLong("cod_par"))
                .parcela(rs.getInt("parcela_par"))
                .situacaoParcela(rs.getInt("cod_sit_par"))
                .anoDivida(rs.getInt("ano_div"))
                .codigoReceita(rs.getInt("cod_rec"))
                .receita(rs.getString("descri_rec"))
                .classificacaoReceita(rs.getString("tipo_cte"))
                .dataVencimento(Utils.datetoLocalDate(rs.getDate("datavenci_par")))
                .dataMovimento(Utils.datetoLocalDate(rs.getDate("datamovim_pbx")))
                .dataPagamento(Utils.datetoLocalDate(rs.getDate("datapagto_pbx")))
                .codigoContribuinte(rs.getString("cod_cnt_div"))
                .modulo(rs.getInt("cod_mod_div"))
                .ativaPar(rs.getString("ativa_par"))
                .dataInscricao(Utils.datetoLocalDate(rs.getDate("datainscri_ida")))
                .inscricao(rs.getInt("inscri_ida"))
                .livro(rs.getInt("livro_lda"))
                .folha(rs.getInt("folha_ida"))
                .livroReferencia(rs.getInt("exercicio_lda"))
                .parcePar(rs.getString("parce_par"))
                .executadaPar(rs.getString("executada_par"))
                .pValor(rs.getBigDecimal("valor_fba"))
                .tipoBaixaCancelamento(rs.getInt("tipobaixa_fba"))
                .protestadoPar(rs.getString("protestado_par"))
                .ficha(rs.getString("codre_fic"))
                .infoParcelamento(rs.getString("parcelamento"))
                .build();
    }

    // Streams one row per parcela item of each TP_LAN 2 lancamento dated in the month; joining
    // FI_ITENS repeats the lancamento for each parcela it covers, so a lancamento over five
    // parcelas yields five Debito objects. The inner join with FI_REFIS drops lancamentos without
    // a matching refis row, while FI_SITUACAO is left-joined, so a missing situacao only leaves
    // DESCRICAO_SIT null.
    @Override
    public void streamParcelamentos(int mes, int ano, final int batchSize, final Consumer<List<Debito>> consumer) {
        final LocalDate dataInicial = LocalDate.of(ano, mes, 1);
        final LocalDate dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());
        final String sql = """
                SELECT
                    COD_DIV_PAR, PARCELA_PAR, DATAVENCI_PAR, ANO_DIV, COD_PAR,
                    COD_LAN, NPARCE_LAN, DATA_LAN, COD_DIV_LAN, COD_RFS_LAN, NROLEI_RFS,
                    COD_MOD_DIV, COD_IPT_DIV, COD_CNT_DIV, COD_SIT_PAR, DESCRICAO_SIT,
                    COALESCE(ESTORNADO_LAN, 'N') as ESTORNADO_LAN, DATAESTORNO_LAN
                FROM FI_LANCAMENTO lan
                INNER JOIN FI_ITENS its ON lan.COD_LAN = its.COD_LAN_ITS
                INNER JOIN FI_PARCELA par ON par.COD_PAR = its.COD_PAR_ITS
                INNER JOIN FI_DIVIDA div ON COD_DIV_PAR = COD_DIV
                INNER JOIN FI_REFIS on cod_rfs = COD_RFS_LAN
                LEFT JOIN FI_SITUACAO ON COD_SIT = COD_SIT_PAR
                WHERE DATA_LAN BETWEEN ? AND ?
                AND TP_LAN = 2
                ORDER BY COD_LAN, COD_DIV_PAR, COD_PAR
                """;

        // Rows reach the handler in ORDER BY order, so the rows of one lancamento arrive next to
        // each other.
        final var handler = new BatchRowCallbackHandler<>(batchSize, (rs, row) -> mapDebitoParcelamento(rs), consumer);
        jdbcTemplate.query(con -> {
            var ps = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            ps.setDate(1, Date.valueOf(dataInicial));
            ps.setDate(2, Date.valueOf(dataFinal));
            return ps;
        }, handler);
        handler.flush();
    }

    // DATA_LAN can't be null because of its BETWEEN filter, but DATAVENCI_PAR has no such filter
    // and is converted with toLocalDate directly, so it must be non-null. estornado is never null,
    // since COALESCE turns null into N, while DATAESTORNO_LAN goes through Utils.datetoLocalDate.
    // The ids are read as int and widened to long.
    private Debito mapDebitoParcelamento(ResultSet rs) throws SQLException {
        return Debito.builder()
                .sia8(true)
                .codigoDivida((long) rs.getInt("COD_DIV_PAR"))
                .codigoParcela((long) rs.getInt("COD_PAR"))
                .parcela(rs.getInt("PARCELA_PAR"))
                .situacaoParcela(rs.getInt("COD_SIT_PAR"))
                .anoDivida(rs.getInt("ANO_DIV"))
                .dataVencimento(rs.getDate("DATAVENCI_PAR").toLocalDate())
                .dataLancamento(rs.getDate("DATA_LAN").toLocalDate())
                .numeroParcelas(rs.getInt("NPARCE_LAN"))
                .codigoLancamento(rs.getInt("COD_LAN"))
                .refis(rs.getInt("COD_RFS_LAN"))
                .descricaoRefis(rs.getString("NROLEI_RFS"))
                .dataEstorno(Utils.datetoLocalDate(rs.getDate("DATAESTORNO_LAN")))
                .estornado(rs.getString("ESTORNADO_LAN"))
                .build();

    }

    // Streams parcelas linked, through process documents and gr_documentos_parcela, to judicial
    // processes whose phase has cod_ptp_pfa 2 and whose dta_pro_pju falls in the month. A process
    // with several documents, or a document with several parcelas, yields one row for each
    // combination.
    @Override
    public void streamExecucoes(int mes, int ano, final int batchSize, final Consumer<List<Debito>> consumer) {
        final LocalDate dataInicial = LocalDate.of(ano, mes, 1);
        final LocalDate dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());
        final String sql = """
                select par.cod_par, par.parcela_par, par.datavenci_par, par.cod_sit_par, div.ano_div, div.cod_div, div.cod_mod_div,
                       par.ativa_par, par.parce_par, par.executada_par, par.protestado_par, ida.inscri_ida, ida.folha_ida,
                       ida.datainscri_ida, lda.exercicio_lda, lda.livro_lda, pju.nprocessocnj_pju, pju.dta_pro_pju, pju.dta_situ_pju,
                       prs.descricao_prs, prs.tipo_prs, par.datavenci_par, pju.dta_distr_pju, prc.cod_numero_prc, prc.cod_exercicio_prc
                from ju_processo_judicial pju
                inner join gr_processo_documentos pdo on pdo.cod_prc_pdo = pju.cod_prc_pju
                inner join gr_cad_processo prc on prc.cod_prc = pju.cod_prc_pju
                inner join gr_processo_situacao prs on prs.cod_prs = prc.cod_prs_prc
                inner join gr_processo_fase pfa on pfa.cod_pfa = prs.cod_pfa_prs
                inner join gr_documentos_parcela dpa on dpa.cod_doc_dpa = pdo.cod_doc_pdo
                inner join fi_parcela par on par.cod_par = dpa.cod_par_dpa
                inner join fi_divida div on div.cod_div = par.cod_div_par
                left join fi_inscricao_da ida on ida.cod_ida = par.cod_ida_par
                left join fi_livros_da lda on lda.cod_lda = ida.cod_lda_ida
                where pfa.cod_ptp_pfa = 2
                and pju.dta_pro_pju between ? and ?
                """;

        final var handler = new BatchRowCallbackHandler<>(batchSize, (rs, row) -> mapDebitoExecucao(rs), consumer);
        jdbcTemplate.query(con -> {
            var ps = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            ps.setDate(1, Date.valueOf(dataInicial));
            ps.setDate(2, Date.valueOf(dataFinal));
            return ps;
        }, handler);
        handler.flush();
    }

    // Rows are chosen by dta_pro_pju, but dataExecucao is read from dta_distr_pju with a direct
    // toLocalDate call, as is datavenci_par, so both columns must be non-null in every selected
    // row. situacaoAcao and descricaoSituacao come from the process's gr_processo_situacao row.
    private Debito mapDebitoExecucao(ResultSet rs) throws SQLException {
        return Debito.builder()
                .sia8(true)
                .codigoDivida((long) rs.getInt("cod_div"))
                .codigoParcela((long) rs.getInt("cod_par"))
                .parcela(rs.getInt("parcela_par"))
                .situacaoParcela(rs.getInt("cod_sit_par"))
                .anoDivida(rs.getInt("ano_div"))
                .dataVencimento(rs.getDate("datavenci_par").toLocalDate())
                .dataExecucao(rs.getDate("dta_distr_pju").toLocalDate())
                .numeroProcesso(rs.getInt("cod_numero_prc"))
                .anoProcesso(rs.getInt("cod_exercicio_prc"))
                .numeroProcessoCNJ(rs.getString("nprocessocnj_pju"))
                .livro(rs.getInt("livro_lda"))
                .dataInscricao(Utils.datetoLocalDate(rs.getDate("datainscri_ida")))
                .livroReferencia(rs.getInt("exercicio_lda"))
                .inscricao(rs.getInt("inscri_ida"))
                .folha(rs.getInt("folha_ida"))
                .ativaPar(rs.getString("ativa_par"))
                .dataSituacao(Utils.datetoLocalDate(rs.getDate("dta_situ_pju")))
                .situacaoAcao(rs.getString("tipo_prs"))
                .descricaoSituacao(rs.getString("descricao_prs"))
                .build();
    }

    // Streams parcelas linked to protest processes whose data_prc lies in the month; unlike
    // streamExecucoes no phase filter applies, though the inner joins with situacao and phase
    // still drop processes that lack either row. The correlated subquery takes the latest tramite
    // date of each process, and max over no tramites gives null.
    @Override
    public void streamProtestos(int mes, int ano, final int batchSize, final Consumer<List<Debito>> consumer) {
        final var dataInicial = LocalDate.of(ano, mes, 1);
        final var dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());
        final String sql = """
                select par.cod_par, par.parcela_par, par.datavenci_par, par.cod_sit_par, div.ano_div, div.cod_div, div.cod_mod_div,
                       par.ativa_par, par.parce_par, par.executada_par, par.protestado_par, ida.inscri_ida, ida.folha_ida,
                       ida.datainscri_ida, lda.exercicio_lda, lda.livro_lda, pcp.protocolo_pcp, pcp.dataprotocolo_pcp, pcp.dta_pro_pcp,
                       prs.descricao_prs, prs.tipo_prs, prc.cod_numero_prc, prc.cod_exercicio_prc,
                       (select max(ptr.dta_ptr) from gr_processo_tramite ptr where ptr.cod_prc_ptr = pcp.cod_prc_pcp) as ultima_atualizacao
                from gr_processo_protesto pcp
                inner join gr_processo_documentos pdo on pcp.cod_prc_pcp = pdo.cod_prc_pdo
                inner join gr_cad_processo prc on prc.cod_prc = pcp.cod_prc_pcp
                inner join gr_processo_situacao prs on prs.cod_prs = prc.cod_prs_prc
                inner join gr_processo_fase pfa on pfa.cod_pfa = prs.cod_pfa_prs
                inner join gr_documentos_parcela dpa on dpa.cod_doc_dpa = pdo.cod_doc_pdo
                inner join fi_parcela par on par.cod_par = dpa.cod_par_dpa
                inner join fi_divida div on div.cod_div = par.cod_div_par
                left join fi_inscricao_da ida on ida.cod_ida = par.cod_ida_par
                left join fi_livros_da lda on lda.cod_lda = ida.cod_lda_ida
                where prc.data_prc between ? and ?
                """;

        final var handler = new BatchRowCallbackHandler<>(batchSize, (rs, row) -> mapDebitoProtesto(rs), consumer);
        jdbcTemplate.query(con -> {
            var ps = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            ps.setDate(1, Date.valueOf(dataInicial));
            ps.setDate(2, Date.valueOf(dataFinal));
            return ps;
        }, handler);
        handler.flush();
    }

    // dta_pro_pcp and datavenci_par are converted directly and must be non-null, since the filter
    // on data_prc doesn't cover them; ultima_atualizacao, null for processes without tramites,
    // goes through Utils.datetoLocalDate instead.
    private Debito mapDebitoProtesto(ResultSet rs) throws SQLException {
        return Debito.builder()
                .sia8(true)
                .codigoDivida((long) rs.getInt("cod_div"))
                .codigoParcela((long) rs.getInt("cod_par"))
                .parcela(rs.getInt("parcela_par"))
                .situacaoParcela(rs.getInt("cod_sit_par"))
                .anoDivida(rs.getInt("ano_div"))
                .ativaPar(rs.getString("ativa_par"))
                .livro(rs.getInt("livro_lda"))
                .livroReferencia(rs.getInt("exercicio_lda"))
                .inscricao(rs.getInt("inscri_ida"))
                .folha(rs.getInt("folha_ida"))
                .dataInscricao(Utils.datetoLocalDate(rs.getDate("datainscri_ida")))
                .dataVencimento(rs.getDate("datavenci_par").toLocalDate())
                .dataProtesto(rs.getDate("dta_pro_pcp").toLocalDate())
                .protocoloResposta(rs.getString("protocolo_pcp"))
                .dataProtocoloResposta(Utils.datetoLocalDate(rs.getDate("dataprotocolo_pcp")))
                .statusProtesto(rs.getString("tipo_prs"))
                .descricaoStatusProtesto(rs.getString("descricao_prs"))
                .numeroProcesso(rs.getInt("cod_numero_prc"))
                .anoProcesso(rs.getInt("cod_exercicio_prc"))
                .dataAtualizacaoProtesto(Utils.datetoLocalDate(rs.getDate("ultima_atualizacao")))
                .build();
    }

    // Uses the same joins, the same gr_deparacontabilizacao match for year ano and the same
    // closing-month filter as streamDiarioGeralArrecadacao, but for tipobaixa_fba 3, 6 or 8 and
    // without ordering. The cancellation motive is left-joined, so a baixa without cod_mot_pbx
    // still appears with null motive columns.
    @Override
    public void streamCancelamentos(int mes, int ano, final int batchSize, final Consumer<List<Debito>> consumer) {
        final LocalDate dataInicial = LocalDate.of(ano, mes, 1);
        final LocalDate dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());
        final String sql = """
                SELECT div.ano_div, div.cod_div, div.cod_cnt_div, div.cod_mod_div,
                par.cod_par, par.parcela_par, par.cod_sit_par, div.cod_rep_div, par.datavenci_par,
                par.ativa_par, par.parce_par, par.executada_par, par.protestado_par,
                ida.inscri_ida, ida.folha_ida, ida.datainscri_ida, lda.exercicio_lda, lda.livro_lda,
                rec.cod_rec, rec.descri_rec, fba.valor_fba, fba.desconto_fba, (fba.valor_fba - fba.desconto_fba) as valor,
                pbx.datapagto_pbx, pbx.datamovim_pbx, fba.tipobaixa_fba, pbx.justifica_pbx,
                pbx.processo_pbx, pbx.cod_mot_pbx, mot.cod_mot, mot.descricao_mot
                FROM fi_fechamento_baixa fba
                INNER JOIN fi_baixas pbx ON pbx.cod_pbx = fba.cod_pbx_fba
                INNER JOIN fi_parcela par ON par.cod_par = fba.cod_par_fba
                INNER JOIN fi_divida div ON div.cod_div = par.cod_div_par
                INNER JOIN gr_receita rec ON rec.cod_rec = fba.cod_rec_fba
                INNER JOIN fi_fechamento ffc ON ffc.cod_ffc = fba.cod_ffc_fba
                INNER JOIN gr_deparacontabilizacao ON cod_rec_dep = cod_rec_fba AND tiporeceita_dep = tiporeceita_fba AND tipodivida_dep = situacao_fba AND exercicio_dep = ?
                LEFT JOIN fi_inscricao_da ida ON ida.cod_ida = par.cod_ida_par
                LEFT JOIN fi_livros_da lda ON lda.cod_lda = ida.cod_lda_ida
                LEFT JOIN fi_motivocancela mot on mot.cod_mot = pbx.cod_mot_pbx
                WHERE fba.tipobaixa_fba IN (3, 6, 8)
                AND ffc.datafechado_ffc BETWEEN ? AND ?
                """;

        final var handler = new BatchRowCallbackHandler<>(batchSize, (rs, row) -> mapDebitoCancelamento(rs), consumer);
        jdbcTemplate.query(con -> {
            var ps = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            // As in the diario query, the join's year is the first placeholder, ahead of the two
            // dates in WHERE.
            ps.setInt(1, ano);
            ps.setDate(2, Date.valueOf(dataInicial));
            ps.setDate(3, Date.valueOf(dataFinal));
            return ps;
        }, handler);
        handler.flush();
    }

    // valor is computed in SQL as valor_fba minus desconto_fba, so 100.00 with a 15.00 discount
    // gives 85.00; if either is null, SQL arithmetic yields null and so does the BigDecimal.
    // dataCancelamento is taken from datapagto_pbx and needs it non-null. codigoMotivoCancelamento
    // is 0 when no motive row matched, since getInt maps null to 0.
    private Debito mapDebitoCancelamento(ResultSet rs) throws SQLException {
        return Debito.builder()
                .sia8(true)
                .codigoDivida((long) rs.getInt("cod_div"))
                .codigoParcela((long) rs.getInt("cod_par"))
                .parcela(rs.getInt("parcela_par"))
                .situacaoParcela(rs.getInt("cod_sit_par"))
                .anoDivida(rs.getInt("ano_div"))
                .ativaPar(rs.getString("ativa_par"))
                .dataCancelamento(rs.getDate("datapagto_pbx").toLocalDate())
                .livro(rs.getInt("livro_lda"))
                .livroReferencia(rs.getInt("exercicio_lda"))
                .inscricao(rs.getInt("inscri_ida"))
                .folha(rs.getInt("folha_ida"))
                .dataInscricao(Utils.datetoLocalDate(rs.getDate("datainscri_ida")))
                .tipoBaixaCancelamento(rs.getInt("tipobaixa_fba"))
                .motivoCancelamento(rs.getString("descricao_mot"))
                .processoCancelamento(rs.getString("processo_pbx"))
                .codigoMotivoCancelamento(rs.getInt("cod_mot"))
                .justificativaCancelamento(rs.getString("justifica_pbx"))
                .valor(rs.getBigDecimal("valor"))
                .build();
    }

    @Override
    public void streamPrescricoes(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer) {

    }

    @Override
    public void streamRevisaoValores(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer) {

    }

    @Override
    public void streamEstornoRestituicao(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer) {

    }

    // Streams open amounts of parcelas generated in the month for dívidas of year ano whose
    // PARCE_PAR is N and whose situacao is neither 26 nor 45. Grouping merges the FI_RECEITAS rows
    // of each parcela and receita into one row. Two rows with LVALOR_FRC 10.00 and null sum to
    // 10.00 through COALESCE, while LDESCOVENCI, summed without COALESCE, is null only when every
    // row's value is null.
    @Override
    public void streamDebitosExercicio(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer) {
        final LocalDate dataInicial = LocalDate.of(ano, mes, 1);
        final LocalDate dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());
        final String sql = """
                SELECT COD_MOD_DIV, COD_CNT_DIV, ANO_DIV, COD_REC_FRC, DESCRI_REC, ATIVA_PAR,
                    COD_DIV_PAR, COD_PAR, DATAVENCI_PAR, DATAGERACAO_PAR, COD_SIT_PAR, COD_IPT_DIV,
                    SUM(COALESCE(LVALOR_FRC,0)) AS LVALOR,
                    SUM(LDESCOVENCI_FRC) AS LDESCOVENCI
                FROM FI_PARCELA PAR
                INNER JOIN FI_RECEITAS FRC ON COD_PAR=COD_PAR_FRC
                INNER JOIN FI_DIVIDA ON COD_DIV_PAR=COD_DIV
                INNER JOIN GR_RECEITA ON COD_REC=COD_REC_FRC
                WHERE PARCE_PAR = 'N'
                    AND COD_SIT_PAR NOT IN (26, 45)
                    AND DATAGERACAO_PAR between ? AND ?
                    AND ANO_DIV = ?
                GROUP BY COD_MOD_DIV, COD_CNT_DIV, ANO_DIV, COD_REC_FRC, DESCRI_REC, ATIVA_PAR,
                    COD_DIV_PAR, COD_PAR, DATAVENCI_PAR, DATAGERACAO_PAR, COD_SIT_PAR, COD_IPT_DIV
                ORDER BY COD_MOD_DIV, COD_CNT_DIV
                """;

        final var handler = new BatchRowCallbackHandler<>(batchSize, (rs, row) -> mapDebitoEmAberto(rs), consumer);
        jdbcTemplate.query(con -> {
            var ps = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            ps.setDate(1, Date.valueOf(dataInicial));
            ps.setDate(2, Date.valueOf(dataFinal));
            // ANO_DIV is the last placeholder in the text, so ano is bound third, after the dates;
            // dívidas of other years generated in this month are left out.
            ps.setInt(3, ano);
            return ps;
        }, handler);
        handler.flush();

    }

    // codigoParcela is filled from COD_PAR; parcela_par is not selected here.
    private Debito mapDebitoEmAberto(ResultSet rs) throws SQLException {
        // DATAGERACAO_PAR is non-null through its BETWEEN filter, but DATAVENCI_PAR has no filter
        // and must be non-null for its direct conversion. lValor and lDescontoAposVencimento take
        // the grouped sums, which may be null for the discount.
        return Debito.builder()
                .sia8(true)
                .codigoDivida((long) rs.getInt("COD_DIV_PAR"))
                .cadastro(rs.getString("COD_IPT_DIV"))
                .codigoParcela(rs.getLong("COD_PAR"))
                .ativaPar(rs.getString("ATIVA_PAR"))
                .situacaoParcela(rs.getInt("COD_SIT_PAR"))
                .anoDivida(rs.getInt("ANO_DIV"))
                .codigoReceita(rs.getInt("COD_REC_FRC"))
                .receita(rs.getString("DESCRI_REC"))
                .dataVencimento(rs.getDate("DATAVENCI_PAR").toLocalDate())
                .dataGeracao(rs.getDate("DATAGERACAO_PAR").toLocalDate())
                .codigoContribuinte(rs.getString("COD_CNT_DIV"))
                .modulo(rs.getInt("COD_MOD_DIV"))
                .lValor(rs.getBigDecimal("LVALOR"))
                .lDescontoAposVencimento(rs.getBigDecimal("LDESCOVENCI"))
                .build();
    }

    // Takes only a year and selects fechamento lancamento lines closed strictly before that year
    // begins, with no lower bound, so every earlier closing is included. Rows are limited to
    // situacao_fla 2 or 3, tiporeceita_fla 0 and parcela situacao 2 or 3. There is no ORDER BY and
    // no grouping, so a parcela appears once for each matching closing line, in whatever order the
    // database returns.
    @Override
    public void streamDebitosEmAbertoExerciciosAnteriores(int ano, int batchSize, Consumer<List<Debito>> consumer) {
        // The first day of ano is an exclusive upper limit, because the query compares with <
        // rather than BETWEEN; no month is used.
        final var dataInicial = LocalDate.of(ano, Month.JANUARY, 1);
        final String sql = """
                SELECT
                    tipolanca_fla, tiporeceita_fla, datafechado_ffc, situacao_fla,
                    div.ano_div, div.cod_div, div.cod_cnt_div, div.cod_mod_div, div.cod_ipt_div,
                    par.cod_par, par.parcela_par, par.cod_sit_par, div.cod_rep_div, par.datavenci_par,
                    par.ativa_par, par.parce_par, par.executada_par, par.protestado_par,
                    ida.inscri_ida, ida.folha_ida, ida.datainscri_ida, lda.exercicio_lda, lda.livro_lda,
                    rec.cod_rec, rec.descri_rec, fla.valor_fla, fla.desconto_fla, par.datageracao_par
                FROM fi_fechamento_lanca fla
                    INNER JOIN fi_parcela par ON par.cod_par = fla.cod_par_fla
                    INNER JOIN fi_divida div ON div.cod_div = par.cod_div_par
                    INNER JOIN gr_receita rec ON rec.cod_rec = fla.cod_rec_fla
                    INNER JOIN fi_fechamento ffc ON ffc.cod_ffc = fla.cod_ffc_fla
                    LEFT JOIN fi_inscricao_da ida ON ida.cod_ida = par.cod_ida_par
                    LEFT JOIN fi_livros_da lda ON lda.cod_lda = ida.cod_lda_ida
                WHERE situacao_fla IN (2, 3)
                  AND datafechado_ffc < ?
                  AND tiporeceita_fla = 0
                  AND cod_sit_par >= 2 AND cod_sit_par <= 3
                """;

        final var handler = new BatchRowCallbackHandler<>(batchSize, (rs, rn) -> mapDebitoAnteriores(rs), consumer);
        jdbcTemplate.query(con -> {
            var ps = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            ps.setDate(1, Date.valueOf(dataInicial));
            return ps;
        }, handler);
        handler.flush();
    }

    // valor_fla fills both lValor and valor, so the two are always equal for these rows. cod_div
    // and cod_par are read with getLong, and every date goes through Utils.datetoLocalDate.
    private Debito mapDebitoAnteriores(ResultSet rs) throws SQLException {
        return Debito.builder()
                .sia8(true)
                .codigoDivida(rs.getLong("cod_div"))
                .codigoParcela(rs.getLong("cod_par"))
                .cadastro(rs.getString("cod_ipt_div"))
                .parcela(rs.getInt("parcela_par"))
                .ativaPar(rs.getString("ativa_par"))
                .situacaoParcela(rs.getInt("cod_sit_par"))
                .dataInscricao(Utils.datetoLocalDate(rs.getDate("datainscri_ida")))
                .inscricao(rs.getInt("inscri_ida"))
                .folha(rs.getInt("folha_ida"))
                .livro(rs.getInt("livro_lda"))
                .livroReferencia(rs.getInt("exercicio_lda"))
                .anoDivida(rs.getInt("ano_div"))
                .codigoReceita(rs.getInt("cod_rec"))
                .receita(rs.getString("descri_rec"))
                .dataVencimento(Utils.datetoLocalDate(rs.getDate("datavenci_par")))
                .dataGeracao(Utils.datetoLocalDate(rs.getDate("datageracao_par")))
                .codigoContribuinte(rs.getString("cod_cnt_div"))
                .modulo(rs.getInt("cod_mod_div"))
                .lValor(rs.getBigDecimal("valor_fla"))
                .valor(rs.getBigDecimal("valor_fla"))
                .build();
    }
}
