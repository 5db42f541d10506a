/*
 * Streams property data for company code 1 from the IPTU tables in batches through
 * BatchRowCallbackHandler. streamImoveis joins each property with its street, neighbourhood and
 * billing type, and pulls areas, fraction and value from the valuation history of the year before
 * ano. streamProprietarios lists every owner and partner link per property. Both keep billing type
 * A, S, U, M or null. Both set fetch size to batchSize on a forward-only cursor and call flush
 * afterwards to emit the last partial batch.
 */
package br.com.zalleto.sfinge.repository.sia7;

import br.com.zalleto.sfinge.Utils;
import br.com.zalleto.sfinge.dto.sia.Imovel;
import br.com.zalleto.sfinge.dto.sia.ImovelProprietario;
import br.com.zalleto.sfinge.repository.ImobiliarioRepository;
import br.com.zalleto.sfinge.repository.helper.BatchRowCallbackHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@ConditionalOnProperty(name = "sfinge.sia.version", havingValue = "sia7", matchIfMissing = true)
public class Sia7ImobiliarioRepository implements ImobiliarioRepository {

    private final JdbcTemplate jdbcTemplate;

    public Sia7ImobiliarioRepository(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public void streamImoveis(int ano, int batchSize, Consumer<List<Imovel>> batchConsumer) {
        // Each of the four correlated subqueries takes FIRST 1 from IP_HIS_VVENAL, ordered by
        // DTCALC_HVV descending, so the latest non-'P' calculation for the bound year supplies the
        // value. The exists clause drops properties with no such history row for that year. The
        // inner joins drop those lacking a street, neighbourhood or billing row. No ORDER BY is
        // given, so the order of rows across batches is left to the database.
        String sql = """
            SELECT
                ici.COD_IPT, gl.NOME_LOG, gb.NOME_BAI, ici.NUMERO_IPT, ici.CEP_IPT, ici.COMPLE_IPT,
                ici.MATRIC_IPT, ic.TIPO_COB, ici.DTA_ALT_IPT, ici.DTA_INC_IPT,
                (SELECT FIRST 1 h.AREEDI_HVV FROM IP_HIS_VVENAL h
                 WHERE h.COD_EMP_HVV = ici.COD_EMP_IPT AND h.COD_IPT_HVV = ici.COD_IPT
                 AND h.STATUS_HVV <> 'P' AND h.ANO_HVV = ? ORDER BY h.DTCALC_HVV DESC) AS AREEDI_HVV,
                (SELECT FIRST 1 h.ARETERRI_HVV FROM IP_HIS_VVENAL h
                 WHERE h.COD_EMP_HVV = ici.COD_EMP_IPT AND h.COD_IPT_HVV = ici.COD_IPT
                 AND h.STATUS_HVV <> 'P' AND h.ANO_HVV = ? ORDER BY h.DTCALC_HVV DESC) AS ARETERRI_HVV,
                (SELECT FIRST 1 h.FRACAO_HVV FROM IP_HIS_VVENAL h
                 WHERE h.COD_EMP_HVV = ici.COD_EMP_IPT AND h.COD_IPT_HVV = ici.COD_IPT
                 AND h.STATUS_HVV <> 'P' AND h.ANO_HVV = ? ORDER BY h.DTCALC_HVV DESC) AS FRACAO_HVV,
                (SELECT FIRST 1 h.VVIMOVEL_HVV FROM IP_HIS_VVENAL h
                 WHERE h.COD_EMP_HVV = ici.COD_EMP_IPT AND h.COD_IPT_HVV = ici.COD_IPT
                AND h.STATUS_HVV <> 'P' AND h.ANO_HVV = ? ORDER BY h.DTCALC_HVV DESC) AS VVIMOVEL_HVV
            FROM IP_CAD_IPTU ici
            INNER JOIN GR_LOGRA gl ON ici.COD_EMP_IPT = gl.COD_EMP_LOG AND gl.COD_LOG = ici.COD_LOG_IPT
            INNER JOIN GR_BAIRRO gb ON gb.COD_EMP_BAI = ici.COD_EMP_IPT AND gb.COD_BAI = ici.COD_BAI_IPT
            INNER JOIN IP_COBRANCA ic ON ic.COD_EMP_COB = ici.COD_EMP_IPT AND ic.COD_COB = ici.COD_COB_IPT
            WHERE ici.COD_EMP_IPT = 1
            AND (ic.TIPO_COB IN ('A', 'S', 'U', 'M') OR ic.TIPO_COB IS NULL)
            and exists (
                SELECT 1 FROM IP_HIS_VVENAL h
                WHERE h.COD_EMP_HVV = ici.COD_EMP_IPT AND h.COD_IPT_HVV = ici.COD_IPT
                AND h.STATUS_HVV <> 'P'
                AND h.ANO_HVV = ?
            )
            """;

        BatchRowCallbackHandler<Imovel> handler = new BatchRowCallbackHandler<>(batchSize, (rs, rowNum) -> mapImovel(rs), batchConsumer);

        jdbcTemplate.query(psc -> {
                    var ps = psc.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                    ps.setFetchSize(batchSize);
                    // Ano anterior para as subqueries e para o filtro exists
                    ps.setInt(1, ano - 1);
                    ps.setInt(2, ano - 1);
                    ps.setInt(3, ano - 1);
                    ps.setInt(4, ano - 1);
                    // Placeholder 5 is the exists filter. With ano 2025 all five get 2024, so the
                    // subqueries and the filter refer to the same year.
                    ps.setInt(5, ano - 1);
                    return ps;
                },
                handler);
        // Emits the final batch smaller than batchSize, which processRow never sends on its own.
        handler.flush();
    }

    /**
     * getBigDecimal returns null when the chosen history row holds null for area, fraction or
     * value. Both date columns go through Utils.timestampToOffSetDate.
     */
    private Imovel mapImovel(ResultSet rs) throws SQLException {
        return Imovel.builder()
                .cadastro(rs.getString("COD_IPT"))
                .logradouro(rs.getString("NOME_LOG"))
                .numero(rs.getString("NUMERO_IPT"))
                .complemento(rs.getString("COMPLE_IPT"))
                .bairro(rs.getString("NOME_BAI"))
                .cep(rs.getString("CEP_IPT"))
                .inscricao(rs.getString("MATRIC_IPT"))
                .tipoCobranca(rs.getString("TIPO_COB"))
                .areaEdificada(rs.getBigDecimal("AREEDI_HVV"))
                .areaTerritorial(rs.getBigDecimal("ARETERRI_HVV"))
                .valorVenal(rs.getBigDecimal("VVIMOVEL_HVV"))
                .fracaoIdeal(rs.getBigDecimal("FRACAO_HVV"))
                .dataAlteracao(Utils.timestampToOffSetDate(rs.getTimestamp("DTA_ALT_IPT")))
                .dataInclusao(Utils.timestampToOffSetDate(rs.getTimestamp("DTA_INC_IPT")))
                .build();
    }

    @Override
    public void streamProprietarios(int batchSize, Consumer<List<ImovelProprietario>> batchConsumer) {
        // The UNION subquery yields one PROPRIETARIO row per property from COD_CNT_IPT, plus one
        // SOCIO row per IP_CAD_SOCIOS entry. UNION drops exact duplicates, but a contributor who
        // is both owner and partner keeps two rows because TIPO differs. Ordering by COD_IPT then
        // COD_CNT keeps a property's rows consecutive, though they may be split between two
        // batches.
        String sql = """
            SELECT
                ici.COD_IPT,
                relacao.COD_CNT,
                relacao.TIPO,
                ici.DTA_INC_IPT,
                ic.TIPO_COB
            FROM IP_CAD_IPTU ici
            INNER JOIN IP_COBRANCA ic ON ic.COD_EMP_COB = ici.COD_EMP_IPT AND ic.COD_COB = ici.COD_COB_IPT
            INNER JOIN (
                SELECT
                    COD_EMP_IPT as EMP,
                    COD_IPT as IPT,
                    COD_CNT_IPT as COD_CNT,
                    'PROPRIETARIO' as TIPO
                FROM IP_CAD_IPTU
                UNION
                SELECT
                    COD_EMP_SOC as EMP,
                    COD_IPT_SOC as IPT,
                    COD_CNT_SOC as COD_CNT,
                    'SOCIO' as TIPO
                FROM IP_CAD_SOCIOS
            ) relacao ON relacao.EMP = ici.COD_EMP_IPT AND relacao.IPT = ici.COD_IPT
            LEFT JOIN GR_CONTRIBUINTES gc ON gc.COD_EMP_CNT = relacao.EMP AND gc.COD_CNT = relacao.COD_CNT
            WHERE ici.COD_EMP_IPT = 1
            AND (ic.TIPO_COB IN ('A', 'S', 'U', 'M') OR ic.TIPO_COB IS NULL)
            ORDER BY ici.COD_IPT, relacao.COD_CNT
            """;

        BatchRowCallbackHandler<ImovelProprietario> handler = new BatchRowCallbackHandler<>(batchSize, (rs, rowNum) -> mapImovelProprietario(rs), batchConsumer);

        jdbcTemplate.query(psc -> {
                    var ps = psc.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                    // The query has no placeholders and no year filter, so only the fetch size is
                    // set.
                    ps.setFetchSize(batchSize);
                    return ps;
                },
                handler);
        // Sends whatever remains after the last full batch.
        handler.flush();
    }

    private ImovelProprietario mapImovelProprietario(ResultSet rs) throws SQLException {
        return ImovelProprietario.builder()
                .cadastro(rs.getString("COD_IPT"))
                .codCnt(rs.getString("COD_CNT"))
                .tipoSocio("SOCIO".equals(rs.getString("TIPO")) ? 1 : 0)
                .tipoCobranca(rs.getString("TIPO_COB"))
                .dataCadastro(Utils.timestampToOffSetDate(rs.getTimestamp("DTA_INC_IPT")))
                .build();
    }
}
