/*
 * Streams real-estate properties and their current owners from the sia8 tables to consumers. Each
 * stream goes through a BatchRowCallbackHandler built with the caller's batchSize, and flush is
 * called once the query returns. Property rows carry land area, built area, ideal fraction and
 * assessed value from the newest tax calculation of the given year, plus the open collection type.
 * Owner rows are limited to ownerships without an end date whose property has an open collection
 * of selected types. The bean exists only when sfinge.sia.version is sia8.
 */
package br.com.zalleto.sfinge.repository.sia8;

import br.com.zalleto.sfinge.Utils;
import br.com.zalleto.sfinge.dto.sia.Imovel;
import br.com.zalleto.sfinge.dto.sia.ImovelProprietario;
import br.com.zalleto.sfinge.repository.ImobiliarioRepository;
import br.com.zalleto.sfinge.repository.helper.BatchRowCallbackHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@ConditionalOnProperty(name = "sfinge.sia.version", havingValue = "sia8")
public class Sia8ImobiliarioRepository implements ImobiliarioRepository {

    /**
     * Set through the constructor and shared by both streaming methods.
     */
    private final JdbcTemplate jdbcTemplate;

    public Sia8ImobiliarioRepository(final JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public void streamImoveis(final int ano, final int batchSize, Consumer<List<Imovel>> consumer) {
        // Has five placeholders, all the exercise year: four in the AREA_TER, AREA_EDF,
        // FRACAO_IDEAL and VALOR_VENAL subqueries, and the last in exists, which keeps only
        // properties with a non-status-2 calculation that year. Each subquery takes FIRST 1 by
        // dta_cad_ihc descending, so it reads the newest calculation. AREA_EDF and VALOR_VENAL
        // group edification rows per calculation, so they come from the newest calculation that
        // has ip_hisedif_calc rows and are null when none has. For example, land value 1000 with
        // units 500 and 300 gives a VALOR_VENAL of 1800.
        String sql = """
        select
            ipt.COD_IPT, ipt.COD_CAD_IPT, edr.LOGRA_END, edr.NUMERO_END, edr.COMPLE_END, edr.BAIRRO_END, 
            edr.CEP_END, ipt.INSCR_IPT, ipt.DTA_ALT_IPT, ipt.DTA_INC_IPT,
            (
            select first 1 cob.tipo_cob from ip_cad_cobranca cb
            inner join gr_cobranca cob on cob.cod_cob = cb.cod_cob_cco
            where cb.dtfinal_cco is null
            and cb.cod_ipt_cco = ipt.cod_ipt
            ) as TIPO_COB, 
            (SELECT FIRST 1 h.areter_ihc FROM ip_his_calc h WHERE h.cod_ipt_ihc = ipt.cod_ipt 
             AND h.status_ihc <> 2 AND h.exercicio_ihc = ? ORDER BY h.dta_cad_ihc DESC) as AREA_TER,
            (
            select first 1 coalesce(sum(eh.medida_hdf), 0)
            from ip_hisedif_calc eh
            inner join ip_his_calc h on h.cod_ihc = eh.cod_ihc_hdf
            where h.cod_ipt_ihc = ipt.cod_ipt
            AND h.status_ihc <> 2
            AND h.exercicio_ihc = ?
            group by cod_ihc_hdf, vvterrit_ihc, dta_cad_ihc
            ORDER BY h.dta_cad_ihc DESC
            ) as AREA_EDF,
            (SELECT FIRST 1 h.fracaoideal_ihc FROM ip_his_calc h WHERE h.cod_ipt_ihc = ipt.cod_ipt
            AND h.status_ihc <> 2 AND h.exercicio_ihc = ? ORDER BY h.dta_cad_ihc DESC) as FRACAO_IDEAL,
            (
            select first 1 coalesce(h.vvterrit_ihc,0) + sum(coalesce(eh.vv_unid_hdf, 0))
            from ip_hisedif_calc eh
            inner join ip_his_calc h on h.cod_ihc = eh.cod_ihc_hdf
            where h.cod_ipt_ihc = ipt.cod_ipt
            AND h.status_ihc <> 2
            AND h.exercicio_ihc = ?
            group by cod_ihc_hdf, vvterrit_ihc, dta_cad_ihc
            ORDER BY h.dta_cad_ihc DESC
            ) as VALOR_VENAL
        from IP_CADASTRO ipt
        inner join IP_CADASTRO_ENDERECOS ipe on ipt.COD_IPT = ipe.COD_IPT_IEN
        inner join GR_ENDERECOS edr on ipe.COD_END_IEN = edr.COD_END
        where ipe.TIPO_IEN = 0
        and exists (
            SELECT 1 FROM ip_his_calc h
            WHERE h.cod_ipt_ihc = ipt.cod_ipt
            AND h.status_ihc <> 2
            AND h.exercicio_ihc = ?
        )
        order by ipt.COD_IPT
        """;
        
        BatchRowCallbackHandler<Imovel> handler = new BatchRowCallbackHandler<>(
                batchSize,
                (rs, rowNum) -> mapImovel(rs),
                consumer);

        // A forward-only, read-only statement with fetch size batchSize lets the driver read rows
        // in chunks.
        this.jdbcTemplate.query((Connection conn) -> {
            var ps = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);
            
            // Indexes follow the textual order of the placeholders, and all take the same year. A
            // placeholder added to the SQL must also be bound here, or execution fails.
            ps.setInt(1, ano);
            ps.setInt(2, ano);
            ps.setInt(3, ano);
            ps.setInt(4, ano);
            ps.setInt(5, ano);
                        
            return ps;
        }, handler);        

        // Runs after the query, once every row has gone through the handler.
        handler.flush();
    }

    /**
     * The subquery columns are SQL NULL when no matching calculation or open collection exists,
     * and getBigDecimal and getString then return null.
     */
    private Imovel mapImovel(final ResultSet rs) throws SQLException {
        return Imovel.builder()
                .cadastro(rs.getString("COD_IPT"))
                .logradouro(rs.getString("LOGRA_END"))
                .numero(rs.getString("NUMERO_END"))
                .complemento(rs.getString("COMPLE_END"))
                .bairro(rs.getString("BAIRRO_END"))
                .cep(rs.getString("CEP_END"))
                .inscricao(rs.getString("INSCR_IPT"))
                .tipoCobranca(rs.getString("TIPO_COB"))
                .areaEdificada(rs.getBigDecimal("AREA_EDF"))
                .areaTerritorial(rs.getBigDecimal("AREA_TER"))
                .valorVenal(rs.getBigDecimal("VALOR_VENAL"))
                .fracaoIdeal(rs.getBigDecimal("FRACAO_IDEAL"))
                .dataAlteracao(Utils.timestampToOffSetDate(rs.getTimestamp("DTA_ALT_IPT")))
                .dataInclusao(Utils.timestampToOffSetDate(rs.getTimestamp("DTA_INC_IPT")))
                .build();
    }

    @Override
    public void streamProprietarios(final int batchSize, Consumer<List<ImovelProprietario>> consumer) {
        // Binds no parameters. Because the where clause tests cob.dtfinal_cco and cob.tipo_cob,
        // only owners whose property has an open collection of type 0, 4, 5 or 6 come back. Each
        // such collection row gives its own result row for the owner.
        String sql = """
            select ipp.cod_cnt_ipp, ipp.cod_ipt_ipp, ipp.tipo_ipp, ipp.principal_ipp, ipp.dta_ini_ipp, cob.tipo_cob, ipp.dta_inc_ipp, ipp.dta_alt_ipp
            from ip_cad_prop ipp
            left join ip_cad_cobranca cb on cb.cod_ipt_cco = ipp.cod_ipt_ipp
            left join gr_cobranca cob on cob.cod_cob = cb.cod_cob_cco
            where cb.dtfinal_cco is null
            and ipp.dta_fim_ipp is null
            and cob.tipo_cob in (0,4,5,6)
            order by ipp.cod_ipt_ipp
            """;

        BatchRowCallbackHandler<ImovelProprietario> handler = new BatchRowCallbackHandler<>(
                batchSize,
                (rs, rowNum) -> mapImovelProprietario(rs),
                consumer);

        // Uses the same forward-only, read-only setup with fetch size batchSize, and nothing is
        // bound.
        this.jdbcTemplate.query((Connection conn) -> {
            var ps = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setFetchSize(batchSize);

            return ps;
        }, handler);

        // Called once query has returned and every owner row has passed through the handler.
        handler.flush();
    }

    /**
     * tipo_ipp is read with getInt, which returns 0 for SQL NULL. dta_ini_ipp is a date converted
     * by Utils.datetoLocalDate, while the inclusion and alteration columns are timestamps.
     */
    private ImovelProprietario mapImovelProprietario(final ResultSet rs) throws SQLException {
        return ImovelProprietario.builder()
                .cadastro(rs.getString("cod_ipt_ipp"))
                .codCnt(rs.getString("cod_cnt_ipp"))
                .tipoSocio(rs.getInt("tipo_ipp"))
                .tipoCobranca(rs.getString("tipo_cob"))
                .principal(rs.getString("principal_ipp"))
                .dataCadastro(Utils.timestampToOffSetDate(rs.getTimestamp("dta_inc_ipp")))
                .dataAlteracao(Utils.timestampToOffSetDate(rs.getTimestamp("dta_alt_ipp")))
                .dataInicio(Utils.datetoLocalDate(rs.getDate("dta_ini_ipp")))
                .build();
    }

}
