/*
 * Reads the GR_CAD_EMPRESA row and the GR_REL_RECEITAS rows for company code 1 through
 * JdbcTemplate. Columns are mapped straight into Entidade and RelacionamentoReceita builders.
 */
package br.com.zalleto.sfinge.repository.sia7;

import br.com.zalleto.sfinge.dto.sia.Entidade;
import br.com.zalleto.sfinge.dto.sia.RelacionamentoReceita;
import br.com.zalleto.sfinge.enums.sia7.ClassificacaoReceita;
import br.com.zalleto.sfinge.repository.EntidadeRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@ConditionalOnProperty(name = "sfinge.sia.version", havingValue = "sia7", matchIfMissing = true)
public class Sia7EntidadeRepository implements EntidadeRepository {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Entidade recuperarEntidade() {
        String sql = "SELECT EMP.NOME_EMP, EMP.CNPJ_EMP, EMP.CEP_EMP, EMP.CIDADE_IBGE "
                + "FROM GR_CAD_EMPRESA EMP "
                + "WHERE EMP.COD_EMP = ?";
        
        // queryForObject throws EmptyResultDataAccessException when company 1 is missing and
        // IncorrectResultSizeDataAccessException when more than one row matches.
        return jdbcTemplate.queryForObject(sql, (rs, rowNum) -> Entidade.builder()
                .nome(rs.getString("NOME_EMP"))
                .cnpj(rs.getString("CNPJ_EMP"))
                .cep(rs.getString("CEP_EMP"))
                .ibge(rs.getString("CIDADE_IBGE"))
                .build(), 1);
    }

    @Override
    public List<RelacionamentoReceita> recuperarRelacionamentos() {
        String sql = "SELECT RRC.COD_REC_RRC, RRC.TP_RRC FROM GR_REL_RECEITAS RRC "
                + "WHERE RRC.COD_EMP_RRC = ?";
        
        // Returns an empty list when no rows match. COD_REC_RRC is read with getInt, so a null
        // code becomes 0. TP_RRC goes through ClassificacaoReceita.of.
        return jdbcTemplate.query(sql, (rs, rowNum) -> RelacionamentoReceita.builder()
                .codigoReceita(rs.getInt("COD_REC_RRC"))
                .classificacaoReceita(ClassificacaoReceita.of(rs.getString("TP_RRC")))
                .build(), 1);
    }
}
