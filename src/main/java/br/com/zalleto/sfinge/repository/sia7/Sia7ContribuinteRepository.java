/*
 * Reads Contribuinte rows of company code 1 with a non-blank name, ordered by cod_cnt, and streams
 * them through BatchRowCallbackHandler. The month and year give a date range. Which filter is
 * added and which parameters are bound depend on somenteAlterados and on whether ano is 2025 or
 * 2026. The SQL-building if chain and the query-running if chain must stay in step so every ? gets
 * a value. The flush at the end sends the last partial batch.
 */
package br.com.zalleto.sfinge.repository.sia7;

import br.com.zalleto.sfinge.Utils;
import br.com.zalleto.sfinge.dto.sia.Contribuinte;
import br.com.zalleto.sfinge.repository.ContribuinteRepository;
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

@Repository
@ConditionalOnProperty(name = "sfinge.sia.version", havingValue = "sia7", matchIfMissing = true)
public class Sia7ContribuinteRepository implements ContribuinteRepository {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public void streamContribuintes(boolean somenteAlterados, int mes, int ano, int batchSize, Consumer<List<Contribuinte>> batchConsumer) {
        LocalDate dataInicial = LocalDate.of(ano, mes, 1);
        // Last day of the month: mes 2 with ano 2024 gives 2024-02-01 to 2024-02-29. A mes outside
        // 1..12 throws DateTimeException.
        LocalDate dataFinal = dataInicial.withDayOfMonth(YearMonth.of(ano, mes).lengthOfMonth());

        String sql = "select cnt.cod_cnt, cnt.cnpj_cnt, cnt.nome_cnt, cnt.ativo_cnt, cnt.fisica_cnt,\n"
                + "cnt.exterior_cnt, cnt.dta_inc_cnt, cnt.dta_alt_cnt\n"
                + "from gr_contribuintes cnt\n"
                + "where cnt.cod_emp_cnt = 1\n"
                + "and char_length(trim(nome_cnt)) > 0\n";

        // Changed-in-month filter with four placeholders, never used when ano is 2025.
        if (somenteAlterados && ano != 2025) {
            sql += " and (cnt.dta_inc_cnt between ? and ? or cnt.dta_alt_cnt between ? and ?)";
        }
        // A full load in 2026 keeps only active or null-status records and adds no placeholders.
        if (!somenteAlterados && ano == 2026) {
            sql += " and (cnt.ativo_cnt = 'S' or cnt.ativo_cnt is null)";
        }
        // For 2025 this applies whether or not somenteAlterados is set. It binds dataFinal twice
        // and keeps active records that were included or changed by the end of the month.
        if(ano == 2025){
            sql += " and (cnt.dta_inc_cnt <= ? or cnt.dta_alt_cnt <= ?) and (cnt.ativo_cnt = 'S' or cnt.ativo_cnt is null)";
        }
        sql += " order by cnt.cod_cnt";

        BatchRowCallbackHandler<Contribuinte> handler = new BatchRowCallbackHandler<>(batchSize, (rs, rowNum) -> mapContribuinte(rs), batchConsumer);

        // Copy needed because sql is reassigned, and lambdas capture only effectively final
        // variables.
        String finalSql = sql;
        if (somenteAlterados && ano != 2025) {
            jdbcTemplate.query(psc -> {
                PreparedStatement ps = psc.prepareStatement(finalSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                // With a forward-only, read-only cursor, asks the driver to fetch batchSize rows
                // per round trip.
                ps.setFetchSize(batchSize);
                ps.setDate(1, Date.valueOf(dataInicial));
                ps.setDate(2, Date.valueOf(dataFinal));
                ps.setDate(3, Date.valueOf(dataInicial));
                ps.setDate(4, Date.valueOf(dataFinal));
                return ps;
            }, handler);
        }else if (ano == 2025){
            jdbcTemplate.query(psc -> {
                PreparedStatement ps = psc.prepareStatement(finalSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                ps.setFetchSize(batchSize);
                ps.setDate(1, Date.valueOf(dataFinal));
                ps.setDate(2, Date.valueOf(dataFinal));
                return ps;
            }, handler);
        } else {
            jdbcTemplate.query(psc -> {
                PreparedStatement ps = psc.prepareStatement(finalSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                ps.setFetchSize(batchSize);
                return ps;
            }, handler);
        }
        // Sends the rows left after the last full batch; 2,500 rows with batchSize 1,000 leave 500
        // here.
        handler.flush();
    }

    private Contribuinte mapContribuinte(ResultSet rs) throws SQLException {
        return Contribuinte.builder()
                .cadastro(rs.getString("cod_cnt"))
                .documento(rs.getString("cnpj_cnt"))
                .ativo(rs.getString("ativo_cnt"))
                .nome(rs.getString("nome_cnt"))
                .tipoPessoa(rs.getString("fisica_cnt"))
                .estrangeiro(rs.getString("exterior_cnt"))
                .dataInclusao(Utils.timestampToOffSetDate(rs.getTimestamp("dta_inc_cnt")))
                .dataAtualizacao(Utils.timestampToOffSetDate(rs.getTimestamp("dta_alt_cnt")))
                .build();
    }
}
