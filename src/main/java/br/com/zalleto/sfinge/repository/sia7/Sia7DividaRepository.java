/*
 * Reads debt records from a relational database through Spring's JdbcTemplate and hands them to a
 * caller as lists of CDA or Debito objects, with every query limited to the value 1 in its COD_EMP
 * column. Most stream methods follow the same sequence: derive the first and last day of the
 * requested month, build a fixed SQL text, wrap a private row mapper in a BatchRowCallbackHandler
 * together with the caller's consumer, run the query, then call flush on the handler.
 * streamDebitosEmAbertoExerciciosAnteriores takes only a year and skips the date range. The
 * queries run on forward-only, read-only statements whose fetch size equals the batch size. Each
 * mapper builds one object per result row by column name, and a mapper failure is rethrown through
 * sneakyThrow. The only state the methods share is the injected JdbcTemplate, so they can be
 * called in any order.
 */
package br.com.zalleto.sfinge.repository.sia7;

import br.com.zalleto.sfinge.Utils;
import br.com.zalleto.sfinge.dto.sia.CDA;
import br.com.zalleto.sfinge.dto.sia.Debito;
import br.com.zalleto.sfinge.repository.DividaRepository;
import br.com.zalleto.sfinge.repository.helper.BatchRowCallbackHandler;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Spring registers this repository only when the property sfinge.sia.version equals sia7, or when
 * that property is not set at all; any other value keeps this bean out of the context.
 */
@Repository
@ConditionalOnProperty(name = "sfinge.sia.version", havingValue = "sia7", matchIfMissing = true)
public class Sia7DividaRepository implements DividaRepository {

    /**
     * Filled by Spring field injection and never reassigned; every query in the class runs through
     * it, and JdbcTemplate opens and closes the statement and result set for each call.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Delivers one CDA per certificate parcel whose certificate date DTA_FDC falls in the given
     * month. A certificate covering three parcels therefore yields three CDA objects that share
     * numero, ano and sequencia but differ in codigoDivida, parcela and tpParcela.
     */
    @Override
    public void streamCDAs(int mes, int ano, int batchSize, Consumer<List<CDA>> consumer) {
        // mes is 1-based and must be 1 to 12, and LocalDate.of throws DateTimeException for
        // anything else before any SQL runs.
        LocalDate dataInicial = LocalDate.of(ano, mes, 1);
        // lengthOfMonth accounts for month length and leap years: mes 2 with ano 2024 gives 29, so
        // the range is 2024-02-01 to 2024-02-29, and BETWEEN includes both ends.
        LocalDate dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());
        // The inner joins go from certificate to certificate-parcel link, to parcel, to debt, each
        // matched on its full composite key, so a link row whose parcel or debt is missing drops
        // out. The ORDER BY makes the parcels of one debt reach the mapper together and in parcel
        // order.
        String sql
            = "SELECT D.ANO_DIV, C.COD_DIV_PAR, C.PARCELA_PAR, C.TP_PAR, C.LIVRO_PAR, C.DATAINSCRI_PAR, C.NNUMERO_PAR,\n"
                + "    C.FAIXANNUMERO_PAR, C.REFLIVRO_PAR, C.LIVRO_PAR, C.FOLHA_PAR, C.INSCRI_PAR, A.COD_FDC, A.ANO_FDC,\n"
                + "    A.SEQ_FDC, A.DTA_FDC, A.TIPO_FDC, A.FEZEXEC_FDC, A.FEZCART_FDC, A.FEZSERASA_FDC, A.FEZCEXPRESS_FDC,\n"
                + "    A.COD_MOD_FDC, A.COD_CNT_FDC, A.CADASTRO_FDC, A.STATUS_FDC, A.FORMA_FDC, A.ENVIO_FDC, A.DTA_INC_FDC,\n"
                + "    A.DTA_ALT_FDC\n"
                + "FROM FI_DVAT_CERTIDAO A\n"
                + "INNER JOIN FI_DVAT_PARCELAS_CERT B ON B.COD_EMP_FPC = A.COD_EMP_FDC\n"
                + "    AND B.COD_CERT_FPC = A.COD_FDC AND B.ANO_CERT_FPC = A.ANO_FDC AND B.SEQ_CERT_FPC = A.SEQ_FDC\n"
                + "INNER JOIN FI_PARCELA C ON C.COD_EMP_PAR = B.COD_EMP_FPC AND C.COD_DIV_PAR = B.COD_DIV_FPC\n"
                + "    AND C.PARCELA_PAR = B.PARCELA_FPC AND C.TP_PAR = B.TP_PAR_FPC\n"
                + "INNER JOIN FI_DIVIDA D ON D.COD_EMP_DIV = C.COD_EMP_PAR AND D.COD_DIV = C.COD_DIV_PAR\n"
                + "WHERE A.COD_EMP_FDC = 1\n"
                + "    AND A.DTA_FDC BETWEEN ? and ?\n"
                + "ORDER BY C.COD_DIV_PAR, C.PARCELA_PAR, C.TP_PAR\n";

        // The handler receives the batch size, a mapper lambda and the caller's consumer. The
        // lambda ignores rowNum and only reads the current row, so it must not move the cursor
        // itself.
        BatchRowCallbackHandler<CDA> handler = new BatchRowCallbackHandler<>(batchSize, (rs, rowNum) -> {
            try {
                return mapCDA(rs);
            } catch (Throwable e) {
                // Whatever mapCDA throws, SQLException or NullPointerException alike, leaves the
                // lambda as the same throwable rather than wrapped, and stops the query at that
                // row.
                throw sneakyThrow(e);
            }
        }, consumer);

        // JdbcTemplate calls this PreparedStatementCreator with an open connection and passes each
        // row of the result to the handler. It then closes the statement and result set.
        jdbcTemplate.query(psc -> {
            // A forward-only, read-only cursor is all the handler needs, because each row is read
            // once, in order, and never changed.
            var ps = psc.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // The fetch size is a hint to the driver for how many rows to pull per round trip; it
            // is set to the same number handed to the handler.
            ps.setFetchSize(batchSize);
            // Indexes 1 and 2 are the two placeholders of A.DTA_FDC BETWEEN ? and ?. Date.valueOf
            // keeps the calendar day with no time-of-day part.
            ps.setDate(1, Date.valueOf(dataInicial));
            ps.setDate(2, Date.valueOf(dataFinal));
            return ps;
        }, handler);

        // flush runs only after query returns, that is, after the last row has reached the
        // handler. If the query or a mapper throws, this line is not reached.
        handler.flush();
    }

    /**
     * Copies the joined certificate and parcel columns into a CDA by column name, so every name
     * read here must appear in the SELECT, while their order there does not matter. DTA_FDC cannot
     * be NULL because the WHERE clause filters it with BETWEEN. DATAINSCRI_PAR is converted with
     * toLocalDate directly, so it must be non-NULL for the row to map. getInt on a NULL numeric
     * column returns 0, as JDBC defines.
     */
    private CDA mapCDA(ResultSet rs) throws SQLException {
        return CDA.builder()
            .ano(rs.getInt("ANO_FDC"))
            .sequencia(rs.getInt("SEQ_FDC"))
            .numero(rs.getInt("COD_FDC"))
            .codMod(rs.getInt("COD_MOD_FDC"))
            .codCnt(rs.getString("COD_CNT_FDC"))
            .cadastro(rs.getString("CADASTRO_FDC"))
            .tipo(rs.getString("TIPO_FDC"))
            .status(rs.getString("STATUS_FDC"))
            .forma(rs.getString("FORMA_FDC"))
            .fezExecucao(rs.getString("FEZEXEC_FDC"))
            .fezCartorio(rs.getString("FEZCART_FDC"))
            .fezSerasa(rs.getString("FEZSERASA_FDC"))
            .fezChequeExpress(rs.getString("FEZCEXPRESS_FDC"))
            .envio(rs.getString("ENVIO_FDC"))
            .dataCertidao(rs.getDate("DTA_FDC").toLocalDate())
            .livro(rs.getInt("LIVRO_PAR"))
            .dataInscricao(rs.getDate("DATAINSCRI_PAR").toLocalDate())
            .livroReferencia(rs.getInt("REFLIVRO_PAR"))
            .inscricao(rs.getInt("INSCRI_PAR"))
            .folha(rs.getInt("FOLHA_PAR"))
            .anoDivida(rs.getInt("ANO_DIV"))
            .codigoDivida(rs.getInt("COD_DIV_PAR"))
            .parcela(rs.getInt("PARCELA_PAR"))
            .tpParcela(rs.getInt("TP_PAR"))
            .nossoNumero(rs.getDouble("NNUMERO_PAR"))
            .faixaNossoNumero(rs.getInt("FAIXANNUMERO_PAR"))
            .dataInsercao(Utils.timestampToOffSetDate(rs.getTimestamp("DTA_INC_FDC")))
            .dataAlteracao(Utils.timestampToOffSetDate(rs.getTimestamp("DTA_ALT_FDC")))
            .build();
    }

    /**
     * Delivers one Debito per group of parcel columns and revenue code with SITUACAO_PAR between 6
     * and 8 and DATAMOVIM_PAR in the given month. Each is enriched with the revenue description,
     * the principal revenue description and the eight ficha codes of year ano, and rows come
     * ordered by DATAMOVIM_PAR. The inner joins on GR_RECEITA and FI_RECPRINCIPAL drop a group
     * whose revenue or principal revenue has no row, and SELECT DISTINCT collapses rows that come
     * out identical after the joins.
     */
    @Override
    public void streamDiarioGeralArrecadacao(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer) {
        LocalDate dataInicial = LocalDate.of(ano, mes, 1);
        LocalDate dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());
        // GROUP BY 1..24 refers by position to the 24 plain columns of the inner SELECT, TP_PAR
        // through FAIXANNUMERO_PAR. Adding, removing or reordering one of them means renumbering
        // this list. HAVING drops a group when its paid principal, correction, fine and interest
        // add up to zero, with NULL counted as 0, so entries of 100 and -100 in one group remove
        // it. PDESCOR depends on UNICA_PAR. When it is 'S', PDESCOR is the launched value, less
        // discount and exemption, of all parcels of the same debt and revenue that have UNICA_PAR
        // 'N' and SITUACAO_PAR 0, minus the paid value. With 300 launched and 270 paid that gives
        // 30, and with no such parcels it gives minus the paid value. Otherwise PDESCOR is
        // launched value less exemption less paid value, so 100 - 0 - 90 = 10. PARCELAMENTO is
        // filled only when PARCE_PAR is 'S': COD_LAN 15 with NPARCE_LAN 12 gives "15|12", and a
        // NULL in either part makes the whole value NULL. A debt with several launches takes the
        // latest one.
        String sql
            = "SELECT DISTINCT\n"
                + "    RESUMO.*,\n"
                + "    REC.DESCRI_REC,\n"
                + "    REC.CLASSIFICATCEPR_REC,\n"
                + "    REP.DESCRICAO_REP,\n"
                + "    F.ANORECEITA, F.ANOCORRE, F.ANOMULTA, F.ANOJUROS,\n"
                + "    F.DIVIDAREC, F.DIVIDACORRE, F.DIVIDAMULTA, F.DIVIDAJUROS\n"
                + "FROM (\n"
                + "    SELECT\n"
                + "        PAR.TP_PAR, PAR.COD_DIV_PAR, PAR.SITUACAO_PAR, DIV.ANO_DIV, DIV.COD_REP_DIV,\n"
                + "        PAR.DATAVENCI, PAR.PARCELA_PAR, PAR.DATAMOVIM_PAR, PAR.DATAPAGTO_PAR,\n"
                + "        PAR.PARCE_PAR, PAR.ATIVA_PAR, PAR.EXECUTADA_PAR, PAR.PROTESTADO_PAR,\n"
                + "        FRC.COD_REC_FRC AS COD_REC_UNICO, DIV.COD_MOD_DIV, DIV.COD_CNT_DIV, DIV.COD_CAD_DIV,\n"
                + "        PAR.LIVRO_PAR, PAR.DATAINSCRI_PAR, PAR.REFLIVRO_PAR, PAR.FOLHA_PAR, PAR.INSCRI_PAR,\n"
                + "        PAR.NNUMERO_PAR, PAR.FAIXANNUMERO_PAR,\n"
                + "        SUM(FRC.PVALOR_FRC) AS VALOR,\n"
                + "        SUM(FRC.PVRCORRE_FRC) AS PCORRECAO,\n"
                + "        SUM(FRC.PVRMULTA_FRC) AS PMULTA,\n"
                + "        SUM(FRC.PVRJUROS_FRC) AS PJUROS,\n"
                + "        SUM(FRC.PDESCOC_FRC) AS PDESCOC,\n"
                + "        SUM(FRC.PDESCOM_FRC) AS PDESCOM,\n"
                + "        SUM(FRC.PDESCOJ_FRC) AS PDESCOJ,\n"
                + "        SUM(\n"
                + "            CASE PAR.UNICA_PAR\n"
                + "                WHEN 'S' THEN\n"
                + "                    COALESCE((SELECT SUM(COALESCE(F2.LVALOR_FRC, 0) - COALESCE(F2.LDESCOR_FRC, 0) - COALESCE(F2.LISENTO_FRC, 0))\n"
                + "                              FROM FI_RECEITAS F2\n"
                + "                              WHERE F2.COD_EMP_FRC = FRC.COD_EMP_FRC\n"
                + "                                AND F2.COD_DIV_FRC = FRC.COD_DIV_FRC\n"
                + "                                AND F2.COD_REC_FRC = FRC.COD_REC_FRC\n"
                + "                                AND EXISTS (SELECT 1 FROM FI_PARCELA P2\n"
                + "                                            WHERE P2.COD_EMP_PAR = F2.COD_EMP_FRC\n"
                + "                                              AND P2.COD_DIV_PAR = F2.COD_DIV_FRC\n"
                + "                                              AND P2.TP_PAR = F2.TP_PAR_FRC\n"
                + "                                              AND P2.PARCELA_PAR = F2.PARCELA_PAR_FRC\n"
                + "                                              AND P2.SITUACAO_PAR = 0\n"
                + "                                              AND P2.UNICA_PAR = 'N')), 0) - COALESCE(FRC.PVALOR_FRC, 0)\n"
                + "                ELSE COALESCE(FRC.LVALOR_FRC, 0) - COALESCE(FRC.LISENTO_FRC, 0) - COALESCE(FRC.PVALOR_FRC, 0)\n"
                + "            END\n"
                + "        ) AS PDESCOR,\n"
                + "    (CASE PAR.PARCE_PAR\n"
                + "        WHEN 'S' THEN\n"
                + "            (SELECT FIRST 1 COD_LAN||'|'||LAN.NPARCE_LAN FROM FI_LANCAMENTO LAN where COD_EMP_LAN = 1 AND TP_LAN = 2 AND COD_DIV_LAN = COD_DIV_PAR ORDER BY COD_LAN DESC)\n"
                + "        ELSE NULL\n"
                + "     END) AS PARCELAMENTO\n"
                + "    FROM FI_PARCELA PAR\n"
                + "    INNER JOIN FI_RECEITAS FRC ON FRC.COD_EMP_FRC = PAR.COD_EMP_PAR\n"
                + "          AND FRC.COD_DIV_FRC = PAR.COD_DIV_PAR\n"
                + "          AND FRC.TP_PAR_FRC = PAR.TP_PAR\n"
                + "          AND FRC.PARCELA_PAR_FRC = PAR.PARCELA_PAR\n"
                + "    INNER JOIN FI_DIVIDA DIV ON DIV.COD_EMP_DIV = PAR.COD_EMP_PAR AND DIV.COD_DIV = PAR.COD_DIV_PAR\n"
                + "    WHERE PAR.COD_EMP_PAR = 1\n"
                + "      AND PAR.SITUACAO_PAR BETWEEN 6 AND 8\n"
                + "      AND PAR.DATAMOVIM_PAR BETWEEN ? AND ?\n"
                + "    GROUP BY 1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24\n"
                + "    HAVING (SUM(COALESCE(FRC.PVALOR_FRC, 0) + COALESCE(FRC.PVRCORRE_FRC, 0) + COALESCE(FRC.PVRMULTA_FRC, 0) + COALESCE(FRC.PVRJUROS_FRC, 0)) <> 0)\n"
                + ") RESUMO\n"
                + "INNER JOIN GR_RECEITA REC ON REC.COD_EMP_REC = 1 AND REC.COD_REC = RESUMO.COD_REC_UNICO\n"
                + "INNER JOIN FI_RECPRINCIPAL REP ON REP.COD_EMP_REP = 1 AND REP.COD_REP = RESUMO.COD_REP_DIV\n"
                + "LEFT JOIN (\n"
                + "    SELECT REF.COD_EMP_REF, REF.cod_rec_ref,\n"
                + "           ANO_P.codre_frc as ANORECEITA, ANO_C.codre_frc as ANOCORRE, ANO_M.codre_frc as ANOMULTA, ANO_J.codre_frc as ANOJUROS,\n"
                + "           DA_P.codre_frc as DIVIDAREC, DA_C.codre_frc as DIVIDACORRE, DA_M.codre_frc as DIVIDAMULTA, DA_J.codre_frc as DIVIDAJUROS\n"
                + "    FROM GR_RECEITA_FICHAS REF\n"
                + "    INNER JOIN gr_fichas_receita ANO_P ON ANO_P.cod_emp_frc = REF.cod_emp_ref and ANO_P.ficha_frc = REF.ANORECEITA_REF and ANO_P.exercicio_frc = REF.exercicio_ref\n"
                + "    INNER JOIN gr_fichas_receita ANO_C ON ANO_C.cod_emp_frc = REF.cod_emp_ref and ANO_C.ficha_frc = REF.ANOCORRE_REF and ANO_C.exercicio_frc = REF.exercicio_ref\n"
                + "    INNER JOIN gr_fichas_receita ANO_M ON ANO_M.cod_emp_frc = REF.cod_emp_ref and ANO_M.ficha_frc = REF.ANOMULTA_REF and ANO_M.exercicio_frc = REF.exercicio_ref\n"
                + "    INNER JOIN gr_fichas_receita ANO_J ON ANO_J.cod_emp_frc = REF.cod_emp_ref and ANO_J.ficha_frc = REF.ANOJUROS_REF and ANO_J.exercicio_frc = REF.exercicio_ref\n"
                + "    INNER JOIN gr_fichas_receita DA_P ON DA_P.cod_emp_frc = REF.cod_emp_ref and DA_P.ficha_frc = REF.DIVIDAREC_REF and DA_P.exercicio_frc = REF.exercicio_ref\n"
                + "    INNER JOIN gr_fichas_receita DA_C ON DA_C.cod_emp_frc = REF.cod_emp_ref and DA_C.ficha_frc = REF.DIVIDACORRE_REF and DA_C.exercicio_frc = REF.exercicio_ref\n"
                + "    INNER JOIN gr_fichas_receita DA_M ON DA_M.cod_emp_frc = REF.cod_emp_ref and DA_M.ficha_frc = REF.DIVIDAMULTA_REF and DA_M.exercicio_frc = REF.exercicio_ref\n"
                + "    INNER JOIN gr_fichas_receita DA_J ON DA_J.cod_emp_frc = REF.cod_emp_ref and DA_J.ficha_frc = REF.DIVIDAJUROS_REF and DA_J.exercicio_frc = REF.exercicio_ref\n"
                + "    WHERE REF.EXERCICIO_REF = ?\n"
                + ") F ON F.COD_EMP_REF = 1 AND F.cod_rec_ref = RESUMO.COD_REC_UNICO\n"
                + "ORDER BY RESUMO.DATAMOVIM_PAR;\n";

        // Same wrapping as in streamCDAs, with mapDebitoDiario as the mapper, so any mapping
        // failure again propagates unchanged and ends the query.
        BatchRowCallbackHandler<Debito> handler = new BatchRowCallbackHandler<>(batchSize, (rs, rowNum) -> {
            try {
                return mapDebitoDiario(rs);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }, consumer);

        // Placeholders are numbered by their position in the SQL text. The two DATAMOVIM_PAR
        // bounds in the inner SELECT come first, then REF.EXERCICIO_REF inside the LEFT JOIN
        // subquery, so moving either part of the text shifts these indexes.
        jdbcTemplate.query(psc -> {
            var ps = psc.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            ps.setDate(1, Date.valueOf(dataInicial));
            ps.setDate(2, Date.valueOf(dataFinal));
            // ano selects which year's ficha configuration joins in. If GR_RECEITA_FICHAS has no
            // row for the revenue in that year, or any of the eight gr_fichas_receita lookups
            // misses, that REF row drops out inside F. The LEFT JOIN then leaves all eight ficha
            // columns NULL while still returning the debt row.
            ps.setInt(3, ano);
            return ps;
        }, handler);

        handler.flush();
    }

    /**
     * Reads the grouped columns and sums from RESUMO plus the joined descriptions and fichas, and
     * sends nullable dates through Utils.datetoLocalDate instead of toLocalDate. A payment sum
     * over only NULL values reaches the Debito as null rather than 0. PDESCOR is never NULL,
     * because both CASE branches COALESCE to numbers and a NULL UNICA_PAR falls into ELSE.
     * infoParcelamento takes PARCELAMENTO as raw text such as "15|12", or null when PARCE_PAR is
     * not 'S'.
     */
    private Debito mapDebitoDiario(ResultSet rs) throws SQLException {
        return Debito.builder()
            .codigoDivida((long) rs.getInt("COD_DIV_PAR"))
            .parcela(rs.getInt("PARCELA_PAR"))
            .tpParcela(rs.getInt("TP_PAR"))
            .nossoNumero(rs.getLong("NNUMERO_PAR"))
            .faixaNossoNumero(rs.getInt("FAIXANNUMERO_PAR"))
            .situacaoParcela(rs.getInt("SITUACAO_PAR"))
            .anoDivida(rs.getInt("ANO_DIV"))
            .codigoReceitaPrincipal(rs.getInt("COD_REP_DIV"))
            .receitaPrincipal(rs.getString("DESCRICAO_REP"))
            .codigoReceita(rs.getInt("COD_REC_UNICO"))
            .receita(rs.getString("DESCRI_REC"))
            .classificacaoReceita(rs.getString("CLASSIFICATCEPR_REC"))
            .dataVencimento(Utils.datetoLocalDate(rs.getDate("DATAVENCI")))
            .dataMovimento(Utils.datetoLocalDate(rs.getDate("DATAMOVIM_PAR")))
            .dataPagamento(Utils.datetoLocalDate(rs.getDate("DATAPAGTO_PAR")))
            .cadastro(rs.getString("COD_CAD_DIV"))
            .codigoContribuinte(rs.getString("COD_CNT_DIV"))
            .modulo(rs.getInt("COD_MOD_DIV"))
            .ativaPar(rs.getString("ATIVA_PAR"))
            .dataInscricao(Utils.datetoLocalDate(rs.getDate("DATAINSCRI_PAR")))
            .inscricao(rs.getInt("INSCRI_PAR"))
            .livro(rs.getInt("LIVRO_PAR"))
            .folha(rs.getInt("FOLHA_PAR"))
            .livroReferencia(rs.getInt("REFLIVRO_PAR"))
            .parcePar(rs.getString("PARCE_PAR"))
            .executadaPar(rs.getString("EXECUTADA_PAR"))
            .pValor(rs.getBigDecimal("VALOR"))
            .pCorrecao(rs.getBigDecimal("PCORRECAO"))
            .pMulta(rs.getBigDecimal("PMULTA"))
            .pJuros(rs.getBigDecimal("PJUROS"))
            .pDescontoOriginal(rs.getBigDecimal("PDESCOR"))
            .pDescontoCorrecao(rs.getBigDecimal("PDESCOC"))
            .pDescontoMulta(rs.getBigDecimal("PDESCOM"))
            .pDescontoJuros(rs.getBigDecimal("PDESCOJ"))
            .protestadoPar(rs.getString("PROTESTADO_PAR"))
            .fichaExercicioPrincipal(rs.getString("ANORECEITA"))
            .fichaExercicioCorrecao(rs.getString("ANOCORRE"))
            .fichaExercicioMulta(rs.getString("ANOMULTA"))
            .fichaExercicioJuros(rs.getString("ANOJUROS"))
            .fichaDAPrincipal(rs.getString("DIVIDAREC"))
            .fichaDACorrecao(rs.getString("DIVIDACORRE"))
            .fichaDAMulta(rs.getString("DIVIDAMULTA"))
            .fichaDAJuros(rs.getString("DIVIDAJUROS"))
            .infoParcelamento(rs.getString("PARCELAMENTO"))
            .build();
    }

    /**
     * Delivers one Debito per parcel item of each launch with TP_LAN 2 whose DATA_LAN falls in the
     * month. Rows are ordered by launch code and then parcel, so all parcels of one launch arrive
     * consecutively. A launch with no matching FI_REFIS row is left out by the inner join.
     */
    @Override
    public void streamParcelamentos(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer) {
        LocalDate dataInicial = LocalDate.of(ano, mes, 1);
        LocalDate dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());

        // FI_ITENS links a launch to its parcels by the parcel's composite key, so a launch with
        // five items yields five rows repeating COD_LAN, NPARCE_LAN and the refis columns.
        // ESTORNADO_LAN is COALESCEd to 'N', so the mapper never sees NULL there. FI_SITUACAO is a
        // LEFT JOIN, so a parcel whose situation code has no row is kept with DESCRICAO_SIT NULL.
        String sql
            = "SELECT\n"
                + "    COD_DIV_PAR, PARCELA_PAR, TP_PAR, DATAVENCI, NNUMERO_PAR, FAIXANNUMERO_PAR, ANO_DIV,\n"
                + "    COD_LAN, NPARCE_LAN, DATA_LAN, REQUE_LAN, CNPJ_LAN, COD_DIV_LAN, COD_RFS_LAN, NROLEI_RFS,\n"
                + "    COD_MOD_DIV, COD_CAD_DIV, COD_CNT_DIV, SITUACAO_PAR, DESCRICAO_SIT,\n"
                + "    COALESCE(ESTORNADO_LAN, 'N') as ESTORNADO_LAN, DATAESTORNO_LAN, MOTIVOESTORNO_LAN\n"
                + "FROM FI_LANCAMENTO\n"
                + "INNER JOIN FI_ITENS ON COD_EMP_LAN = COD_EMP_ITS AND COD_LAN = COD_LAN_ITS AND TP_LAN = TP_LAN_ITS\n"
                + "INNER JOIN FI_PARCELA ON COD_EMP_PAR = COD_EMP_ITS AND COD_DIV_PAR = COD_DIV_ITS AND PARCELA_PAR = PARCELA_ITS AND TP_PAR = TP_ITS\n"
                + "INNER JOIN FI_DIVIDA ON COD_EMP_PAR = COD_EMP_DIV AND COD_DIV_PAR = COD_DIV\n"
                + "INNER JOIN FI_REFIS on cod_emp_rfs = cod_emp_lan AND cod_rfs = COD_RFS_LAN\n"
                + "LEFT JOIN FI_SITUACAO  ON COD_EMP_SIT = COD_EMP_PAR AND COD_SIT = SITUACAO_PAR\n"
                + "WHERE COD_EMP_LAN = 1\n"
                + "  AND DATA_LAN BETWEEN ? AND ?\n"
                + "  AND TP_LAN = 2\n"
                + "ORDER BY COD_LAN, COD_DIV_PAR, PARCELA_PAR, TP_PAR\n";

        BatchRowCallbackHandler<Debito> handler = new BatchRowCallbackHandler<>(batchSize, (rs, rowNum) -> {
            try {
                return mapDebitoParcelamento(rs);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }, consumer);
        jdbcTemplate.query(psc -> {
            var ps = psc.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            // Both placeholders bind DATA_LAN. There is no separate year parameter because the
            // month range already fixes the year.
            ps.setDate(1, Date.valueOf(dataInicial));
            ps.setDate(2, Date.valueOf(dataFinal));
            return ps;
        }, handler);

        handler.flush();
    }

    /**
     * DATA_LAN cannot be NULL after the BETWEEN filter, so toLocalDate on it is always reached
     * with a value. DATAVENCI also uses toLocalDate and must be non-NULL in the data.
     * DATAESTORNO_LAN is optional and goes through Utils.datetoLocalDate. codigoDivida is read as
     * int and widened to long.
     */
    private Debito mapDebitoParcelamento(ResultSet rs) throws SQLException {
        return Debito.builder()
            .codigoDivida((long) rs.getInt("COD_DIV_PAR"))
            .parcela(rs.getInt("PARCELA_PAR"))
            .tpParcela(rs.getInt("TP_PAR"))
            .nossoNumero(rs.getLong("NNUMERO_PAR"))
            .faixaNossoNumero(rs.getInt("FAIXANNUMERO_PAR"))
            .situacaoParcela(rs.getInt("SITUACAO_PAR"))
            .anoDivida(rs.getInt("ANO_DIV"))
            .dataVencimento(rs.getDate("DATAVENCI").toLocalDate())
            .dataLancamento(rs.getDate("DATA_LAN").toLocalDate())
            .numeroParcelas(rs.getInt("NPARCE_LAN"))
            .codigoLancamento(rs.getInt("COD_LAN"))
            .refis(rs.getInt("COD_RFS_LAN"))
            .descricaoRefis(rs.getString("NROLEI_RFS"))
            .dataEstorno(Utils.datetoLocalDate(rs.getDate("DATAESTORNO_LAN")))
            .motivoEstorno(rs.getString("MOTIVOESTORNO_LAN"))
            .estornado(rs.getString("ESTORNADO_LAN"))
            .build();
    }

    /**
     * Delivers one Debito per parcel in each certificate attached to a court process whose
     * DTA_PRO_FDT falls in the month, ordered by process year and number. A process linked to two
     * certificates of four parcels each yields eight rows.
     */
    @Override
    public void streamExecucoes(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer) {
        LocalDate dataInicial = LocalDate.of(ano, mes, 1);
        LocalDate dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());

        // The inner joins walk from process to certificate link, to certificate, to certificate
        // parcels, to parcel, to debt. The situation, process-type and JU_ATUACPROC joins are LEFT
        // JOINs, so a process without a situation or type is still returned with those columns
        // NULL. JU_ATUACPROC is matched through JU_TPPROC's columns, so it also stays NULL
        // whenever the type lookup misses.
        String sql
            = "SELECT\n"
                + "    COD_DIV_PAR, PARCELA_PAR, TP_PAR, DATAVENCI, NNUMERO_PAR, FAIXANNUMERO_PAR, ANO_DIV, SITUACAO_PAR,\n"
                + "    DATAINSCRI_PAR, REFLIVRO_PAR, LIVRO_PAR, FOLHA_PAR, INSCRI_PAR, COD_CERT_DCP, ANO_CERT_DCP, SEQ_CERT_DCP,\n"
                + "    DTA_PRO_FDT, COD_PRO_FDT, ANO_PRO_FDT, COD_AREA_FDT, DESCR_JAT, COD_TIPO_FDT, DESCR_JTP,\n"
                + "    NPROCESSOCNJ_FDT, NRO_PRO_FORUM_FDT, ANO_PRO_FORUM_FDT, DTA_PRO_FORUM_FDT, VARA_DISTR_FDT, DTA_DISTR_FDT,\n"
                + "    DTA_SITU_FDT, COD_SITU_FDT, DESCR_FDS, ACAO_FDS, ATIVA_PAR\n"
                + "FROM FI_DVAT_PROCESSO\n"
                + "INNER JOIN FI_DVAT_REL_CERT_PROC DCP ON COD_EMP_DCP = COD_EMP_FDT AND COD_PRO_DCP = COD_PRO_FDT AND ANO_PRO_DCP = ANO_PRO_FDT\n"
                + "INNER JOIN FI_DVAT_CERTIDAO FDC on COD_EMP_FDC = COD_EMP_DCP AND COD_FDC = COD_CERT_DCP AND ANO_FDC = ANO_CERT_DCP AND SEQ_FDC = SEQ_CERT_DCP\n"
                + "INNER JOIN FI_DVAT_PARCELAS_CERT FPC on FPC.COD_EMP_FPC = FDC.COD_EMP_FDC and FPC.COD_CERT_FPC = FDC.COD_FDC and FPC.ANO_CERT_FPC = FDC.ANO_FDC and FPC.SEQ_CERT_FPC = FDC.SEQ_FDC\n"
                + "INNER JOIN FI_PARCELA ON COD_EMP_PAR = COD_EMP_FPC AND COD_DIV_PAR = cod_div_fpc AND PARCELA_PAR = parcela_fpc AND TP_PAR = tp_par_fpc\n"
                + "INNER JOIN FI_DIVIDA ON COD_EMP_PAR = COD_EMP_DIV AND COD_DIV_PAR = COD_DIV\n"
                + "LEFT JOIN FI_DVAT_SITUACAO ON COD_EMP_FDS = COD_EMP_FDT AND COD_FDS = COD_SITU_FDT\n"
                + "LEFT JOIN JU_TPPROC ON COD_EMP_FDT = COD_EMP_JTP AND COD_AREA_FDT = COD_ARE_JTP AND COD_TIPO_FDT = COD_JTP\n"
                + "LEFT JOIN JU_ATUACPROC ON COD_EMP_JTP = COD_EMP_JAT AND COD_ARE_JTP = COD_JAT\n"
                + "WHERE COD_EMP_FDT = 1\n"
                + "  AND DTA_PRO_FDT between ? and ?\n"
                + "ORDER BY ANO_PRO_FDT, COD_PRO_FDT\n";

        BatchRowCallbackHandler<Debito> handler = new BatchRowCallbackHandler<>(batchSize, (rs, rowNum) -> {
            try {
                return mapDebitoExecucao(rs);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }, consumer);
        jdbcTemplate.query(psc -> {
            var ps = psc.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            // Both placeholders bind DTA_PRO_FDT, so that column is never NULL in the result and
            // mapDebitoExecucao can call toLocalDate on it.
            ps.setDate(1, Date.valueOf(dataInicial));
            ps.setDate(2, Date.valueOf(dataFinal));
            return ps;
        }, handler);

        handler.flush();
    }

    /**
     * Builds the Debito from parcel, inscription and process columns. DATAVENCI and DATAINSCRI_PAR
     * are converted with toLocalDate and so must be non-NULL, while DTA_SITU_FDT may be NULL and
     * goes through Utils.datetoLocalDate. COD_PRO_FDT and ANO_PRO_FDT are inner join keys, so
     * getInt never reads NULL for them. ACAO_FDS and DESCR_FDS come from the LEFT JOIN and may be
     * null.
     */
    private Debito mapDebitoExecucao(ResultSet rs) throws SQLException {
        return Debito.builder()
            .codigoDivida((long) rs.getInt("COD_DIV_PAR"))
            .parcela(rs.getInt("PARCELA_PAR"))
            .tpParcela(rs.getInt("TP_PAR"))
            .nossoNumero(rs.getLong("NNUMERO_PAR"))
            .faixaNossoNumero(rs.getInt("FAIXANNUMERO_PAR"))
            .situacaoParcela(rs.getInt("SITUACAO_PAR"))
            .anoDivida(rs.getInt("ANO_DIV"))
            .dataVencimento(rs.getDate("DATAVENCI").toLocalDate())
            .dataExecucao(rs.getDate("DTA_PRO_FDT").toLocalDate())
            .numeroProcesso(rs.getInt("COD_PRO_FDT"))
            .anoProcesso(rs.getInt("ANO_PRO_FDT"))
            .numeroProcessoCNJ(rs.getString("NPROCESSOCNJ_FDT"))
            .livro(rs.getInt("LIVRO_PAR"))
            .dataInscricao(rs.getDate("DATAINSCRI_PAR").toLocalDate())
            .livroReferencia(rs.getInt("REFLIVRO_PAR"))
            .inscricao(rs.getInt("INSCRI_PAR"))
            .folha(rs.getInt("FOLHA_PAR"))
            .ativaPar(rs.getString("ATIVA_PAR"))
            .dataSituacao(Utils.datetoLocalDate(rs.getDate("DTA_SITU_FDT")))
            .situacaoAcao(rs.getString("ACAO_FDS"))
            .descricaoSituacao(rs.getString("DESCR_FDS"))
            .build();
    }

    /**
     * Delivers one Debito per parcel of each protest certificate that has an ENVIO/INCLUSAO
     * history entry dated in the month, ordered by certificate year and number. Besides the parcel
     * columns, each row carries the certificate's protest fields, a readable status built in SQL
     * and two history dates.
     */
    @Override
    public void streamProtestos(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer) {
        LocalDate dataInicial = LocalDate.of(ano, mes, 1);
        LocalDate dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());

        // Taken together, the two type filters keep only type 'C' with FORMA_FDC 'CARTORIO', or
        // type 'G' with FEZCART_FDC 'S'. The FEZ flags are COALESCEd to 'N', so they are never
        // null in this result. STATUS_DESCRITIVO first branches on ENVIO_FDC. For 'A', and for 'W'
        // with FORMA_FDC 'CARTORIO' or FEZCART_FDC 'S', OCOR_56 is set when any detail has
        // occurrence '5' or '6', and STATUS_FINAL is set when any detail has one of the listed
        // codes. For example, ENVIO_FDC 'A', STATUS_FDC 'P' and no 5/6 occurrence give "ENVIOU  /
        // NAO CONFIRMADO ". Status codes not listed pass through as the raw STATUS_FDC.
        // DATA_PROTESTO is the latest ENVIO/INCLUSAO history date in the month, and
        // DATA_ATUALIZACAO the latest INCLUSAO history date.
        String sql
            = "SELECT\n"
                + "    COD_DIV_PAR, PARCELA_PAR, TP_PAR, DATAVENCI, NNUMERO_PAR, FAIXANNUMERO_PAR, ANO_DIV, SITUACAO_PAR,\n"
                + "    REFLIVRO_PAR, LIVRO_PAR, DATAINSCRI_PAR, FOLHA_PAR, INSCRI_PAR, C.COD_FDC, C.ANO_FDC, C.SEQ_FDC,\n"
                + "    C.DTA_FDC, C.VALOR_FDC, C.STATUS_FDC, C.ENVIO_FDC, C.TIPO_FDC, C.PROTOCOLORES_FDC, C.DTPROTOCOLORES_FDC,\n"
                + "    ATIVA_PAR, C.COD_CNT_FDC, COALESCE(FEZEXEC_FDC, 'N') AS FEZEXEC_FDC, C.FORMA_FDC,\n"
                + "    COALESCE(FEZCART_FDC, 'N') AS FEZCART_FDC, COALESCE(FEZSERASA_FDC, 'N') AS FEZSERASA_FDC,\n"
                + "    COALESCE(FEZCEXPRESS_FDC, 'N') AS FEZCEXPRESS_FDC, DTAANALISACERT_FDC,\n"
                + "    (\n"
                + "        SELECT MAX(DATA_FPH)\n"
                + "    \tFROM FI_DVAT_CERTIDAO_HISTORICO H\n"
                + "        WHERE H.COD_EMP_FPH = C.COD_EMP_FDC\n"
                + "        AND H.COD_FDC_FPH = C.COD_FDC\n"
                + "        AND H.ANO_FDC_FPH = C.ANO_FDC\n"
                + "        AND H.SEQ_FDC_FPH = C.SEQ_FDC\n"
                + "        AND H.ACAO_FPH = 'ENVIO'\n"
                + "        AND H.TIPO_FPH = 'INCLUSAO'\n"
                + "        AND H.DATA_FPH BETWEEN ? AND ?\n"
                + "    ) AS DATA_PROTESTO,\n"
                + "    CASE\n"
                + "        WHEN C.ENVIO_FDC = 'A' OR (C.ENVIO_FDC = 'W' AND (C.FORMA_FDC = 'CARTORIO' OR C.FEZCART_FDC = 'S')) THEN\n"
                + "            CASE C.STATUS_FDC\n"
                + "                WHEN 'P' THEN 'ENVIOU ' || IIF(D1.OCOR_56 IS NOT NULL, ' - RECUSADO', ' / NAO CONFIRMADO ')\n"
                + "                WHEN 'C' THEN 'CANCELADA ' || IIF(D2.STATUS_FINAL IS NULL, IIF(D3.OCOR_X = 'X', ' - RECUSADO', ' - AGUARDANDO CANCELAMENTO'), '- FINALIZADA')\n"
                + "                WHEN 'D' THEN 'DESISTIU ' || IIF(D2.STATUS_FINAL IS NULL, IIF(D3.OCOR_X = 'X', ' - RECUSADO', ' - AGUARDANDO DESISTENCIA'), '- FINALIZADO')\n"
                + "                WHEN 'B' THEN IIF(D1.OCOR_56 IS NULL, 'ENVIO CONFIRMADO', 'PROTESTO RECUSADO')\n"
                + "                WHEN 'G' THEN 'AGUARDANDO ENVIO'\n"
                + "                WHEN 'R' THEN 'RETORNOU' || IIF(D1.OCOR_56 IS NULL, ' - PROTESTADA', ' - RECUSADA')\n"
                + "                WHEN 'Q' THEN 'QUITADA ' || IIF(D2.STATUS_FINAL IS NULL, '- AGUARDANDO RETIRADA', '- FINALIZADA')\n"
                + "                ELSE C.STATUS_FDC\n"
                + "            END\n"
                + "        WHEN C.ENVIO_FDC = 'M' THEN\n"
                + "            CASE C.STATUS_FDC\n"
                + "                WHEN 'P' THEN 'ENVIADA'\n"
                + "                WHEN 'C' THEN 'CANCELADA'\n"
                + "                WHEN 'D' THEN 'DESISTIU'\n"
                + "                WHEN 'R' THEN 'PROTESTADA'\n"
                + "                WHEN 'Q' THEN 'QUITADA'\n"
                + "                ELSE C.STATUS_FDC\n"
                + "            END\n"
                + "        ELSE\n"
                + "            CASE C.STATUS_FDC\n"
                + "                WHEN 'G' THEN 'GERADA'\n"
                + "                WHEN 'P' THEN 'ENVIADA'\n"
                + "                WHEN 'C' THEN 'RETIRADA'\n"
                + "                ELSE C.STATUS_FDC\n"
                + "            END\n"
                + "    END AS STATUS_DESCRITIVO,\n"
                + "    (\n"
                + "        SELECT\n"
                + "        MAX(DATA_FPH) FROM FI_DVAT_CERTIDAO_HISTORICO H\n"
                + "        WHERE H.COD_EMP_FPH = C.COD_EMP_FDC AND H.COD_FDC_FPH = C.COD_FDC AND H.ANO_FDC_FPH = C.ANO_FDC AND H.SEQ_FDC_FPH = C.SEQ_FDC\n"
                + "        AND H.TIPO_FPH = 'INCLUSAO'\n"
                + "    ) AS DATA_ATUALIZACAO\n"
                + "FROM FI_DVAT_CERTIDAO C\n"
                + "INNER JOIN FI_DVAT_PARCELAS_CERT FPC on FPC.COD_EMP_FPC = C.COD_EMP_FDC and FPC.COD_CERT_FPC = C.COD_FDC and FPC.ANO_CERT_FPC = C.ANO_FDC and FPC.SEQ_CERT_FPC = C.SEQ_FDC\n"
                + "INNER JOIN FI_PARCELA ON COD_EMP_PAR = COD_EMP_FPC AND COD_DIV_PAR = cod_div_fpc AND PARCELA_PAR = parcela_fpc AND TP_PAR = tp_par_fpc\n"
                + "INNER JOIN FI_DIVIDA ON COD_EMP_PAR = COD_EMP_DIV AND COD_DIV_PAR = COD_DIV\n"
                + "LEFT JOIN (SELECT COD_EMP_FDE, COD_FDC_FDE, ANO_FDC_FDE, SEQ_FDC_FDE, MAX(COD_OCOR_FDE) AS OCOR_56\n"
                + "           FROM FI_PROTESTO_DETALHE WHERE COD_OCOR_FDE IN ('5', '6')\n"
                + "           GROUP BY 1,2,3,4) D1 ON D1.COD_EMP_FDE = C.COD_EMP_FDC AND D1.COD_FDC_FDE = C.COD_FDC AND D1.ANO_FDC_FDE = C.ANO_FDC AND D1.SEQ_FDC_FDE = C.SEQ_FDC\n"
                + "LEFT JOIN (SELECT COD_EMP_FDE, COD_FDC_FDE, ANO_FDC_FDE, SEQ_FDC_FDE, MAX(STATUS_FDE) AS STATUS_FINAL\n"
                + "           FROM FI_PROTESTO_DETALHE WHERE COD_OCOR_FDE IN ('1', '3', '4', 'A', 'D', 'E', 'G', 'J')\n"
                + "           GROUP BY 1,2,3,4) D2 ON D2.COD_EMP_FDE = C.COD_EMP_FDC AND D2.COD_FDC_FDE = C.COD_FDC AND D2.ANO_FDC_FDE = C.ANO_FDC AND D2.SEQ_FDC_FDE = C.SEQ_FDC\n"
                + "LEFT JOIN (SELECT COD_EMP_FDE, COD_FDC_FDE, ANO_FDC_FDE, SEQ_FDC_FDE, MAX(COD_OCOR_FDE) AS OCOR_X\n"
                + "           FROM FI_PROTESTO_DETALHE WHERE COD_OCOR_FDE = 'X'\n"
                + "           GROUP BY 1,2,3,4) D3 ON D3.COD_EMP_FDE = C.COD_EMP_FDC AND D3.COD_FDC_FDE = C.COD_FDC AND D3.ANO_FDC_FDE = C.ANO_FDC AND D3.SEQ_FDC_FDE = C.SEQ_FDC\n"
                + "WHERE C.COD_EMP_FDC = 1\n"
                + "  AND ((C.TIPO_FDC = 'C') OR (C.TIPO_FDC = 'G' AND (COALESCE(C.FEZCART_FDC, 'N') = 'S' OR COALESCE(C.FEZSERASA_FDC, 'N') = 'S' OR COALESCE(C.FEZCEXPRESS_FDC, 'N') = 'S')))\n"
                + "  AND ((C.FORMA_FDC = 'CARTORIO' AND C.TIPO_FDC = 'C') OR (C.TIPO_FDC = 'G' AND COALESCE(C.FEZCART_FDC, 'N') = 'S'))\n"
                + "  AND EXISTS (\n"
                + "      SELECT 1 FROM FI_DVAT_CERTIDAO_HISTORICO H\n"
                + "      WHERE H.COD_EMP_FPH = C.COD_EMP_FDC AND H.COD_FDC_FPH = C.COD_FDC AND H.ANO_FDC_FPH = C.ANO_FDC AND H.SEQ_FDC_FPH = C.SEQ_FDC\n"
                + "        AND H.DATA_FPH BETWEEN ? AND ?\n"
                + "        AND H.ACAO_FPH = 'ENVIO'\n"
                + "        AND H.TIPO_FPH = 'INCLUSAO'\n"
                + "  )\n"
                + "ORDER BY C.ANO_FDC, C.COD_FDC\n";

        BatchRowCallbackHandler<Debito> handler = new BatchRowCallbackHandler<>(batchSize, (rs, rowNum) -> {
            try {
                return mapDebitoProtesto(rs);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }, consumer);
        jdbcTemplate.query(psc -> {
            var ps = psc.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            // These placeholders sit inside the DATA_PROTESTO and EXISTS history subqueries and
            // bind to H.DATA_FPH, not to a certificate date.
            ps.setDate(1, Date.valueOf(dataInicial));
            ps.setDate(2, Date.valueOf(dataFinal));
            // The first pair feeds the DATA_PROTESTO subquery in the select list, which precedes
            // the WHERE clause in the text, and this second pair feeds the EXISTS. Both get the
            // same month so the two subqueries agree.
            ps.setDate(3, Date.valueOf(dataInicial));
            ps.setDate(4, Date.valueOf(dataFinal));
            return ps;
        }, handler);

        handler.flush();
    }

    /**
     * DATA_PROTESTO and DATA_ATUALIZACAO use toLocalDate without a null check. This holds because
     * the EXISTS guarantees a history row that satisfies the DATA_PROTESTO subquery with the same
     * bounds, and that row also has TIPO_FPH 'INCLUSAO'. DATA_ATUALIZACAO drops the action and
     * date filters, so it is never earlier: with INCLUSAO entries on 10 March (ENVIO) and 2 April,
     * a March run gives 10 March and 2 April. The nested CDA carries only the certificate key and
     * the four FEZ flags, which the query COALESCEs so they are never null.
     */
    private Debito mapDebitoProtesto(ResultSet rs) throws SQLException {
        return Debito.builder()
            .codigoDivida((long) rs.getInt("COD_DIV_PAR"))
            .parcela(rs.getInt("PARCELA_PAR"))
            .tpParcela(rs.getInt("TP_PAR"))
            .nossoNumero(rs.getLong("NNUMERO_PAR"))
            .faixaNossoNumero(rs.getInt("FAIXANNUMERO_PAR"))
            .situacaoParcela(rs.getInt("SITUACAO_PAR"))
            .anoDivida(rs.getInt("ANO_DIV"))
            .ativaPar(rs.getString("ATIVA_PAR"))
            .livro(rs.getInt("LIVRO_PAR"))
            .livroReferencia(rs.getInt("REFLIVRO_PAR"))
            .inscricao(rs.getInt("INSCRI_PAR"))
            .folha(rs.getInt("FOLHA_PAR"))
            .dataInscricao(rs.getDate("DATAINSCRI_PAR").toLocalDate())
            .dataVencimento(rs.getDate("DATAVENCI").toLocalDate())
            .dataProtesto(rs.getDate("DATA_PROTESTO").toLocalDate())
            .protocoloResposta(rs.getString("PROTOCOLORES_FDC"))
            .formaEnvioProtesto(rs.getString("FORMA_FDC"))
            .tipoEnvioProtesto(rs.getString("ENVIO_FDC"))
            .tipoProtesto(rs.getString("TIPO_FDC"))
            .statusProtesto(rs.getString("STATUS_FDC"))
            .descricaoStatusProtesto(rs.getString("STATUS_DESCRITIVO"))
            .dataAtualizacaoProtesto(rs.getDate("DATA_ATUALIZACAO").toLocalDate())
            .cda(CDA.builder()
                .numero(rs.getInt("COD_FDC"))
                .ano(rs.getInt("ANO_FDC"))
                .sequencia(rs.getInt("SEQ_FDC"))
                .fezCartorio(rs.getString("FEZCART_FDC"))
                .fezSerasa(rs.getString("FEZSERASA_FDC"))
                .fezChequeExpress(rs.getString("FEZCEXPRESS_FDC"))
                .fezExecucao(rs.getString("FEZEXEC_FDC"))
                .build())
            .build();
    }

    /**
     * Delivers one Debito per parcel and certificate whose cancellation date DATACANCELA_PAR falls
     * in the month, with the parcel's launched value and any cancellation reason. The SQL has no
     * ORDER BY, so the consumer gets rows in whatever order the database returns them.
     */
    @Override
    public void streamCancelamentos(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer) {
        LocalDate dataInicial = LocalDate.of(ano, mes, 1);
        LocalDate dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());

        // A parcel appears only if it is linked to a certificate and has revenue items with
        // SITUACAO_FRC 2 or 3. COD_FDC is in the GROUP BY, so a parcel on two certificates yields
        // two rows. VALOR adds launched minus exempt over those items, with NULL as 0, rounded to
        // two decimals: items of 80.50 and 30.00 with 10.00 exempt give 100.50. The situation
        // filter passes 4 or anything from 9 up, except 26 and 45, so 4, 9 and 27 pass while 5 and
        // 26 do not.
        String sql
            = "SELECT COD_DIV_PAR, PARCELA_PAR, TP_PAR, ANO_DIV, DATAINSCRI_PAR, REFLIVRO_PAR, LIVRO_PAR, ATIVA_PAR,\n"
                + "       NNUMERO_PAR, FAIXANNUMERO_PAR, FOLHA_PAR, INSCRI_PAR, COD_FDC, ANO_FDC, SEQ_FDC, DTA_FDC,\n"
                + "       TIPO_FDC, FEZEXEC_FDC, FEZCART_FDC, FEZSERASA_FDC, FEZCEXPRESS_FDC, SITUACAO_PAR, DESCRICAO_SIT,\n"
                + "       DATACANCELA_PAR, ROUND(SUM(COALESCE(LVALOR_FRC,0) - COALESCE(LISENTO_FRC,0)),2) AS VALOR,\n"
                + "       cod_mot_can, justifica_can, processo_can, descricao_mot\n"
                + "FROM FI_PARCELA\n"
                + "INNER JOIN FI_RECEITAS ON COD_EMP_PAR=COD_EMP_FRC AND COD_DIV_PAR=COD_DIV_FRC\n"
                + "    AND TP_PAR=TP_PAR_FRC AND PARCELA_PAR=PARCELA_PAR_FRC\n"
                + "INNER JOIN FI_DIVIDA ON COD_EMP_PAR=COD_EMP_DIV AND COD_DIV_PAR=COD_DIV\n"
                + "INNER JOIN GR_RECEITA ON COD_EMP_REC=COD_EMP_FRC AND COD_REC=COD_REC_FRC\n"
                + "INNER JOIN FI_SITUACAO ON COD_EMP_SIT = COD_EMP_PAR AND COD_SIT = SITUACAO_PAR\n"
                + "INNER JOIN FI_DVAT_PARCELAS_CERT ON COD_EMP_PAR = COD_EMP_FPC\n"
                + "    AND COD_DIV_PAR = COD_DIV_FPC AND PARCELA_PAR = PARCELA_FPC AND TP_PAR = TP_PAR_FPC\n"
                + "INNER JOIN FI_DVAT_CERTIDAO ON COD_EMP_FPC = COD_EMP_FDC AND COD_CERT_FPC = COD_FDC\n"
                + "    AND ANO_CERT_FPC = ANO_FDC AND SEQ_CERT_FPC = SEQ_FDC\n"
                + "LEFT JOIN FI_CANCELA on COD_EMP_CAN = COD_EMP_PAR AND COD_DIV_CAN = COD_DIV_PAR\n"
                + "    AND PARCELA_PAR_CAN = PARCELA_PAR AND TP_PAR_CAN = TP_PAR\n"
                + "LEFT JOIN fi_motivocancela on cod_emp_mot = cod_emp_can and cod_mot = cod_mot_can\n"
                + "WHERE COD_EMP_PAR = 1\n"
                + "    AND (SITUACAO_PAR = 4 OR SITUACAO_PAR >= 9)\n"
                + "    AND SITUACAO_PAR NOT IN (26, 45)\n"
                + "    AND DATACANCELA_PAR BETWEEN ? AND ?\n"
                + "    AND ANO_FRC <= ?\n"
                + "    AND (SITUACAO_FRC>=2 AND SITUACAO_FRC<=3)\n"
                + "GROUP BY COD_DIV_PAR, PARCELA_PAR, TP_PAR, ANO_DIV, DATAINSCRI_PAR, REFLIVRO_PAR, LIVRO_PAR, ATIVA_PAR,\n"
                + "       NNUMERO_PAR, FAIXANNUMERO_PAR, FOLHA_PAR, INSCRI_PAR, COD_FDC, ANO_FDC, SEQ_FDC, DTA_FDC,\n"
                + "       TIPO_FDC, FEZEXEC_FDC, FEZCART_FDC, FEZSERASA_FDC, FEZCEXPRESS_FDC, SITUACAO_PAR, DESCRICAO_SIT,\n"
                + "       DATACANCELA_PAR, cod_mot_can, justifica_can, processo_can, descricao_mot\n";

        BatchRowCallbackHandler<Debito> handler = new BatchRowCallbackHandler<>(batchSize, (rs, rowNum) -> {
            try {
                return mapDebitoCancelamento(rs);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }, consumer);
        jdbcTemplate.query(psc -> {
            PreparedStatement ps = psc.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            ps.setDate(1, Date.valueOf(dataInicial));
            ps.setDate(2, Date.valueOf(dataFinal));
            // The third placeholder is ANO_FRC <= ?, so items from later years are left out of
            // VALOR, and a parcel that has only such items is dropped.
            ps.setInt(3, ano);
            return ps;
        }, handler);

        handler.flush();
    }

    /**
     * DATACANCELA_PAR cannot be NULL after the BETWEEN filter. When no FI_CANCELA row exists,
     * cod_mot_can is NULL and getInt turns it into 0, while the reason, process and justification
     * strings stay null.
     */
    private Debito mapDebitoCancelamento(ResultSet rs) throws SQLException {
        return Debito.builder()
            .codigoDivida((long) rs.getInt("COD_DIV_PAR"))
            .parcela(rs.getInt("PARCELA_PAR"))
            .tpParcela(rs.getInt("TP_PAR"))
            .nossoNumero(rs.getLong("NNUMERO_PAR"))
            .faixaNossoNumero(rs.getInt("FAIXANNUMERO_PAR"))
            .situacaoParcela(rs.getInt("SITUACAO_PAR"))
            .anoDivida(rs.getInt("ANO_DIV"))
            .ativaPar(rs.getString("ATIVA_PAR"))
            .dataCancelamento(rs.getDate("DATACANCELA_PAR").toLocalDate())
            .livro(rs.getInt("LIVRO_PAR"))
            .livroReferencia(rs.getInt("REFLIVRO_PAR"))
            .inscricao(rs.getInt("INSCRI_PAR"))
            .folha(rs.getInt("FOLHA_PAR"))
            .dataInscricao(rs.getDate("DATAINSCRI_PAR").toLocalDate())
            .motivoCancelamento(rs.getString("descricao_mot"))
            .processoCancelamento(rs.getString("processo_can"))
            .codigoMotivoCancelamento(rs.getInt("cod_mot_can"))
            .justificativaCancelamento(rs.getString("justifica_can"))
            .valor(rs.getBigDecimal("VALOR"))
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

    /**
     * Delivers the parcels generated in the given month whose debt year ANO_DIV equals ano, one
     * Debito per parcel and revenue code, ordered by module, register and taxpayer code. Only
     * parcels with PARCE_PAR 'N' are kept, and situations 26 and 45 are excluded.
     */
    @Override
    public void streamDebitosExercicio(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer) {
        LocalDate dataInicial = LocalDate.of(ano, mes, 1);
        LocalDate dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());
        // Sums are per parcel and revenue code, because COD_REC_FRC is part of the GROUP BY.
        // LVALOR subtracts the exemption and LJUROS adds LACRES_FRC, both treating NULL as 0:
        // interest 5.00 with LACRES 2.00 gives 7.00, and interest NULL with LACRES 2.00 gives
        // 2.00. The other sums have no COALESCE, so a group where that column is NULL on every row
        // yields NULL.
        String sql
            = "SELECT COD_MOD_DIV, COD_CAD_DIV, COD_CNT_DIV, ANO_DIV, COD_REC_FRC, DESCRI_REC, CLASSIFICATCEPR_REC, ATIVA_PAR,\n"
                + "    COD_DIV_PAR, PARCELA_PAR, TP_PAR, DATAVENCI, NNUMERO_PAR, FAIXANNUMERO_PAR, DATAGERACAO_PAR, SITUACAO_PAR,\n"
                + "    SUM(COALESCE(LVALOR_FRC,0) - COALESCE(LISENTO_FRC,0)) AS LVALOR,\n"
                + "    SUM(LVRCORRE_FRC) AS LCORRECAO,\n"
                + "    SUM(LVRMULTA_FRC) AS LMULTA,\n"
                + "    SUM(COALESCE(LVRJUROS_FRC,0) + COALESCE(LACRES_FRC,0)) AS LJUROS,\n"
                + "    SUM(LDESCOR_FRC) AS LDESCOR,\n"
                + "    SUM(LDESCOC_FRC) AS LDESCOC,\n"
                + "    SUM(LDESCOM_FRC) AS LDESCOM,\n"
                + "    SUM(LDESCOJ_FRC) AS LDESCOJ,\n"
                + "    SUM(LDESCOVENCI_FRC) AS LDESCOVENCI\n"
                + "FROM FI_PARCELA\n"
                + "INNER JOIN FI_RECEITAS ON COD_EMP_PAR=COD_EMP_FRC AND COD_DIV_PAR=COD_DIV_FRC\n"
                + "    AND TP_PAR=TP_PAR_FRC AND PARCELA_PAR=PARCELA_PAR_FRC\n"
                + "INNER JOIN FI_DIVIDA ON COD_EMP_PAR=COD_EMP_DIV AND COD_DIV_PAR=COD_DIV\n"
                + "INNER JOIN GR_RECEITA ON COD_EMP_REC=COD_EMP_PAR AND COD_REC=COD_REC_FRC\n"
                + "WHERE COD_EMP_PAR = 1\n"
                + "    AND PARCE_PAR = 'N'\n"
                + "    AND SITUACAO_PAR NOT IN (26, 45)\n"
                + "    --AND SITUACAO_PAR IN (1,2,3)\n"
                + "    AND DATAGERACAO_PAR BETWEEN ? AND ?\n"
                + "    AND ANO_DIV = ?\n"
                + "GROUP BY COD_MOD_DIV, COD_CAD_DIV, COD_CNT_DIV, ANO_DIV, COD_REC_FRC, DESCRI_REC, CLASSIFICATCEPR_REC, ATIVA_PAR,\n"
                + "    COD_DIV_PAR, PARCELA_PAR, TP_PAR, DATAVENCI, NNUMERO_PAR, FAIXANNUMERO_PAR, DATAGERACAO_PAR, SITUACAO_PAR\n"
                + "ORDER BY COD_MOD_DIV, COD_CAD_DIV, COD_CNT_DIV\n";

        BatchRowCallbackHandler<Debito> handler = new BatchRowCallbackHandler<>(batchSize, (rs, rowNum) -> {
            try {
                return mapDebitoEmAberto(rs);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }, consumer);
        jdbcTemplate.query(psc -> {
            var ps = psc.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            ps.setDate(1, Date.valueOf(dataInicial));
            ps.setDate(2, Date.valueOf(dataFinal));
            // ano is bound to ANO_DIV = ?, so a parcel generated in this month for a debt of
            // another year is excluded. With mes 12, the range covers December of the same ano.
            ps.setInt(3, ano);
            return ps;
        }, handler);

        handler.flush();
    }

    /**
     * DATAGERACAO_PAR is non-NULL after the BETWEEN filter, and DATAVENCI must be non-NULL, since
     * both use toLocalDate directly. A NULL sum such as LCORRECAO reaches the Debito as null, not
     * zero.
     */
    private Debito mapDebitoEmAberto(ResultSet rs) throws SQLException {
        return Debito.builder()
            .codigoDivida((long) rs.getInt("COD_DIV_PAR"))
            .parcela(rs.getInt("PARCELA_PAR"))
            .tpParcela(rs.getInt("TP_PAR"))
            .nossoNumero(rs.getLong("NNUMERO_PAR"))
            .faixaNossoNumero(rs.getInt("FAIXANNUMERO_PAR"))
            .ativaPar(rs.getString("ATIVA_PAR"))
            .situacaoParcela(rs.getInt("SITUACAO_PAR"))
            .anoDivida(rs.getInt("ANO_DIV"))
            .codigoReceita(rs.getInt("COD_REC_FRC"))
            .receita(rs.getString("DESCRI_REC"))
            .classificacaoReceita(rs.getString("CLASSIFICATCEPR_REC"))
            .dataVencimento(rs.getDate("DATAVENCI").toLocalDate())
            .dataGeracao(rs.getDate("DATAGERACAO_PAR").toLocalDate())
            .cadastro(rs.getString("COD_CAD_DIV"))
            .codigoContribuinte(rs.getString("COD_CNT_DIV"))
            .modulo(rs.getInt("COD_MOD_DIV"))
            .lValor(rs.getBigDecimal("LVALOR"))
            .lCorrecao(rs.getBigDecimal("LCORRECAO"))
            .lMulta(rs.getBigDecimal("LMULTA"))
            .lJuros(rs.getBigDecimal("LJUROS"))
            .lDescontoOriginal(rs.getBigDecimal("LDESCOR"))
            .lDescontoCorrecao(rs.getBigDecimal("LDESCOC"))
            .lDescontoMulta(rs.getBigDecimal("LDESCOM"))
            .lDescontoJuros(rs.getBigDecimal("LDESCOJ"))
            .lDescontoAposVencimento(rs.getBigDecimal("LDESCOVENCI"))
            .build();
    }

    /**
     * Delivers the parcels of debts from years before ano with SITUACAO_PAR 2 or 3 and with
     * PARCE_PAR, UNICA_PAR and OUTRAS_FRC all 'N', ordered like streamDebitosExercicio. There is
     * no month window: ano 2024 covers debts of 2023, 2022 and every earlier year, so the result
     * can be far larger than in the monthly streams.
     */
    @Override
    public void streamDebitosEmAbertoExerciciosAnteriores(int ano, int batchSize, Consumer<List<Debito>> consumer) {
        // Same sums and grouping as streamDebitosExercicio, plus the inscription columns.
        // OUTRAS_FRC = 'N' filters item rows before summing. A parcel whose items all have another
        // OUTRAS_FRC value disappears, and one with mixed items has only its 'N' items summed.
        String sql
            = "SELECT COD_MOD_DIV, COD_CAD_DIV, COD_CNT_DIV, ANO_DIV, COD_REC_FRC, DESCRI_REC, CLASSIFICATCEPR_REC, ATIVA_PAR,\n"
                + "    COD_DIV_PAR, PARCELA_PAR, TP_PAR, DATAVENCI, NNUMERO_PAR, FAIXANNUMERO_PAR, DATAGERACAO_PAR,\n"
                + "    DATAINSCRI_PAR, REFLIVRO_PAR, LIVRO_PAR, FOLHA_PAR, INSCRI_PAR, SITUACAO_PAR,\n"
                + "    SUM(COALESCE(LVALOR_FRC,0) - COALESCE(LISENTO_FRC,0)) AS LVALOR,\n"
                + "    SUM(LVRCORRE_FRC) AS LCORRECAO,\n"
                + "    SUM(LVRMULTA_FRC) AS LMULTA,\n"
                + "    SUM(COALESCE(LVRJUROS_FRC,0) + COALESCE(LACRES_FRC,0)) AS LJUROS,\n"
                + "    SUM(LDESCOR_FRC) AS LDESCOR,\n"
                + "    SUM(LDESCOC_FRC) AS LDESCOC,\n"
                + "    SUM(LDESCOM_FRC) AS LDESCOM,\n"
                + "    SUM(LDESCOJ_FRC) AS LDESCOJ,\n"
                + "    SUM(LDESCOVENCI_FRC) AS LDESCOVENCI\n"
                + "FROM FI_PARCELA\n"
                + "INNER JOIN FI_RECEITAS ON COD_EMP_PAR=COD_EMP_FRC AND COD_DIV_PAR=COD_DIV_FRC\n"
                + "    AND TP_PAR=TP_PAR_FRC AND PARCELA_PAR=PARCELA_PAR_FRC\n"
                + "INNER JOIN FI_DIVIDA ON COD_EMP_PAR=COD_EMP_DIV AND COD_DIV_PAR=COD_DIV\n"
                + "INNER JOIN GR_RECEITA ON COD_EMP_REC=COD_EMP_PAR AND COD_REC=COD_REC_FRC\n"
                + "WHERE COD_EMP_PAR = 1\n"
                + "    AND PARCE_PAR = 'N'\n"
                + "    AND UNICA_PAR = 'N'\n"
                + "    AND OUTRAS_FRC = 'N'\n"
                + "    AND SITUACAO_PAR IN (2,3)\n"
                + "    AND ANO_DIV < ?\n"
                + "GROUP BY COD_MOD_DIV, COD_CAD_DIV, COD_CNT_DIV, ANO_DIV, COD_REC_FRC, DESCRI_REC, CLASSIFICATCEPR_REC, ATIVA_PAR,\n"
                + "    COD_DIV_PAR, PARCELA_PAR, TP_PAR, DATAVENCI, NNUMERO_PAR, FAIXANNUMERO_PAR, DATAGERACAO_PAR,\n"
                + "    DATAINSCRI_PAR, REFLIVRO_PAR, LIVRO_PAR, FOLHA_PAR, INSCRI_PAR, SITUACAO_PAR\n"
                + "ORDER BY COD_MOD_DIV, COD_CAD_DIV, COD_CNT_DIV\n";

        BatchRowCallbackHandler<Debito> handler = new BatchRowCallbackHandler<>(batchSize, (rs, rowNum) -> {
            try {
                return mapDebitoAnteriores(rs);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }, consumer);
        jdbcTemplate.query(psc -> {
            var ps = psc.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            // The single placeholder is ANO_DIV < ?. The bound is exclusive, so debts of year ano
            // itself are not included.
            ps.setInt(1, ano);
            return ps;
        }, handler);

        handler.flush();
    }

    /**
     * LVALOR is written to both lValor and valor, so those two fields of the Debito hold the same
     * amount. DATAINSCRI_PAR is optional here and goes through Utils.datetoLocalDate, while
     * DATAVENCI and DATAGERACAO_PAR use toLocalDate and must be non-NULL.
     */
    private Debito mapDebitoAnteriores(ResultSet rs) throws SQLException {
        return Debito.builder()
            .codigoDivida((long) rs.getInt("COD_DIV_PAR"))
            .parcela(rs.getInt("PARCELA_PAR"))
            .tpParcela(rs.getInt("TP_PAR"))
            .nossoNumero(rs.getLong("NNUMERO_PAR"))
            .faixaNossoNumero(rs.getInt("FAIXANNUMERO_PAR"))
            .ativaPar(rs.getString("ATIVA_PAR"))
            .situacaoParcela(rs.getInt("SITUACAO_PAR"))
            .anoDivida(rs.getInt("ANO_DIV"))
            .codigoReceita(rs.getInt("COD_REC_FRC"))
            .receita(rs.getString("DESCRI_REC"))
            .classificacaoReceita(rs.getString("CLASSIFICATCEPR_REC"))
            .dataVencimento(rs.getDate("DATAVENCI").toLocalDate())
            .dataGeracao(rs.getDate("DATAGERACAO_PAR").toLocalDate())
            .cadastro(rs.getString("COD_CAD_DIV"))
            .codigoContribuinte(rs.getString("COD_CNT_DIV"))
            .modulo(rs.getInt("COD_MOD_DIV"))
            .lValor(rs.getBigDecimal("LVALOR"))
            .valor(rs.getBigDecimal("LVALOR"))
            .inscricao(rs.getInt("INSCRI_PAR"))
            .dataInscricao(Utils.datetoLocalDate(rs.getDate("DATAINSCRI_PAR")))
            .lCorrecao(rs.getBigDecimal("LCORRECAO"))
            .lMulta(rs.getBigDecimal("LMULTA"))
            .lJuros(rs.getBigDecimal("LJUROS"))
            .lDescontoOriginal(rs.getBigDecimal("LDESCOR"))
            .lDescontoCorrecao(rs.getBigDecimal("LDESCOC"))
            .lDescontoMulta(rs.getBigDecimal("LDESCOM"))
            .lDescontoJuros(rs.getBigDecimal("LDESCOJ"))
            .lDescontoAposVencimento(rs.getBigDecimal("LDESCOVENCI"))
            .build();
    }

    // Rethrows a checked exception from inside a row mapper lambda without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred at each call site and erased at run time, so the cast performs no check,
        // and the original throwable, checked or not, is thrown as it is. The RuntimeException
        // return type never produces a value; it lets callers write throw sneakyThrow(e), so the
        // lambda still compiles as one that returns a result.
        throw (T) thrown;
    }
}
