/*
 * Streams taxpayer rows from gr_contribuintes to a consumer, and is the ContribuinteRepository
 * bean only when sfinge.sia.version is sia8. It builds one SQL string whose filters depend on
 * somenteAlterados and ano. It then runs that SQL with a prepared statement whose bound dates are
 * chosen by the same conditions, so the two if-chains must stay in step. Each row is mapped by
 * mapContribuinte and handed to a BatchRowCallbackHandler built with batchSize and the consumer,
 * and flush is called once the query has returned.
 */
package br.com.zalleto.sfinge.repository.sia8;

import br.com.zalleto.sfinge.Utils;
import br.com.zalleto.sfinge.dto.sia.Contribuinte;
import br.com.zalleto.sfinge.repository.ContribuinteRepository;
import br.com.zalleto.sfinge.repository.helper.BatchRowCallbackHandler;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
@ConditionalOnProperty(name = "sfinge.sia.version", havingValue = "sia8")
public class Sia8ContribuinteRepository implements ContribuinteRepository {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public void streamContribuintes(boolean somenteAlterados, int mes, int ano, int batchSize, Consumer<List<Contribuinte>> consumer) {
        // Both bounds cover the whole month, and LocalDate.of throws DateTimeException if mes is
        // outside 1 to 12. For mes 2 and ano 2024 they are 2024-02-01 and 2024-02-29, since
        // lengthOfMonth is 29 in that leap year.
        var dataInicial = LocalDate.of(ano, mes, 1);
        var dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());

        // Rows whose nome_cnt is empty or only spaces are left out whatever the other filters are.
        String sql = """
        select cnt.cod_cnt, cnt.cnpj_cnt, cnt.nome_cnt, cnt.ativo_cnt, cnt.tipo_cnt,
        cnt.estrangeiro_cnt, cnt.dta_inc_cnt, cnt.dta_alt_cnt
        from gr_contribuintes cnt
        where char_length(trim(nome_cnt)) > 0
        """;

        // Adds four placeholders and keeps a taxpayer only if it was included or altered within
        // the month. Year 2025 never takes this filter, even when somenteAlterados is true.
        if (somenteAlterados && ano != 2025) {
            sql += " and (cnt.dta_inc_cnt between ? and ? or cnt.dta_alt_cnt between ? and ?)";
        }

        // Only a full load (somenteAlterados false) for 2026 keeps just active taxpayers, where
        // ativo_cnt is 'S' or null. It adds no placeholders.
        if (!somenteAlterados && ano == 2026) {
            sql += " and (cnt.ativo_cnt = 'S' or cnt.ativo_cnt is null)";
        }

        // For 2025 the filter is cumulative up to dataFinal and also limited to active taxpayers,
        // regardless of somenteAlterados. For example, mes 12 keeps rows included or altered on or
        // before 2025-12-31.
        if (ano == 2025) {
            sql += " and (cnt.dta_inc_cnt <= ? or cnt.dta_alt_cnt <= ?) and (cnt.ativo_cnt = 'S' or cnt.ativo_cnt is null)";
        }

        // Ordem determinística
        sql += " order by cnt.cod_cnt";

        final RowMapper<Contribuinte> rowMapper = (rs, rowNum) -> mapContribuinte(rs);
        
        BatchRowCallbackHandler<Contribuinte> handler = new BatchRowCallbackHandler<>(
                batchSize, 
                rowMapper, 
                consumer);
        // Holds the finished SQL because sql is reassigned above, and a lambda may only capture an
        // effectively final variable.
        String finalSql = sql;
        // This branch mirrors the condition at the SQL build and fills the four month placeholders
        // in the order start, end, start, end. A different placeholder count would make execution
        // fail.
        if (somenteAlterados && ano != 2025) {
            jdbcTemplate.query(
                (Connection conn) -> {
                    // A forward-only, read-only statement with fetch size batchSize asks the
                    // driver to pull rows in chunks rather than all at once.
                    var ps = conn.prepareStatement(finalSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                    ps.setFetchSize(batchSize); // Configura o fetch size
                    ps.setDate(1, Date.valueOf(dataInicial));
                    ps.setDate(2, Date.valueOf(dataFinal));
                    ps.setDate(3, Date.valueOf(dataInicial));
                    ps.setDate(4, Date.valueOf(dataFinal));
                    return ps;
                },
                handler);
        } else if (ano == 2025) {
            jdbcTemplate.query(
                (Connection conn) -> {
                    var ps = conn.prepareStatement(finalSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                    ps.setFetchSize(batchSize); // Configura o fetch size
                    // Both placeholders of the 2025 filter take the last day of the month.
                    ps.setDate(1, Date.valueOf(dataFinal));
                    ps.setDate(2, Date.valueOf(dataFinal));
                    return ps;
                },
                handler);
        } else {
            // The remaining cases put no placeholders in the SQL, so nothing is bound.
            jdbcTemplate.query(
                (Connection conn) -> {
                    var ps = conn.prepareStatement(finalSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                    ps.setFetchSize(batchSize); // Configura o fetch size
                    return ps;
                },
                handler);
        }
        // Runs only after query returns, once every row has passed through the handler.
        handler.flush();
    }

    /**
     * Reads columns by name, so the select list must keep these names. Both timestamps are
     * converted by Utils.timestampToOffSetDate.
     */
    private Contribuinte mapContribuinte(ResultSet rs) throws SQLException {
        return Contribuinte.builder()
                .cadastro(rs.getString("cod_cnt"))
                .documento(rs.getString("cnpj_cnt"))
                .ativo(rs.getString("ativo_cnt"))
                .nome(rs.getString("nome_cnt"))
                .tipoPessoa(rs.getString("tipo_cnt"))
                .estrangeiro(rs.getString("estrangeiro_cnt"))
                .dataInclusao(Utils.timestampToOffSetDate(rs.getTimestamp("dta_inc_cnt")))
                .dataAtualizacao(Utils.timestampToOffSetDate(rs.getTimestamp("dta_alt_cnt")))
                .build();
    }

}
