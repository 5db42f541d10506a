/*
 * Reads the entity's own data (name, CNPJ, postal code and municipality code) from the sia8
 * company tables and supplies no revenue relationships. It is active only when sfinge.sia.version
 * is sia8.
 */
package br.com.zalleto.sfinge.repository.sia8;

import br.com.zalleto.sfinge.dto.sia.Entidade;
import br.com.zalleto.sfinge.dto.sia.RelacionamentoReceita;
import br.com.zalleto.sfinge.repository.EntidadeRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@ConditionalOnProperty(name = "sfinge.sia.version", havingValue = "sia8")
public class Sia8EntidadeRepository implements EntidadeRepository {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Entidade recuperarEntidade() {
        String sql = """
            SELECT CNT.NOME_CNT, CNT.CNPJ_CNT, CD_MUNICIPIO_EMP, EDR.CEP_END
            FROM GR_CAD_EMPRESA EMP
            INNER JOIN GR_CONTRIBUINTES CNT ON CNT.COD_CNT = EMP.COD_CNT_EMP
            INNER JOIN GR_CONTRIBUINTES_ENDERECOS CEN on CEN.COD_CNT_CEN = CNT.COD_CNT
            INNER JOIN GR_ENDERECOS EDR ON EDR.COD_END = CEN.COD_END_CEN
            WHERE EMP.COD_EMP = ?
            AND CEN.TIPO_CEN = 0
            """;
        // The company code is fixed at 1, and only the contributor's address of type 0 is joined.
        // queryForObject throws EmptyResultDataAccessException when no row matches and
        // IncorrectResultSizeDataAccessException when more than one does, for example with two
        // type-0 addresses.
        return jdbcTemplate.queryForObject(
            sql, (rs, num) -> Entidade.builder()
                .nome(rs.getString("NOME_CNT"))
                .cnpj(rs.getString("CNPJ_CNT"))
                .cep(rs.getString("CEP_END"))
                .ibge(rs.getString("CD_MUNICIPIO_EMP"))
                .build(), 
            1);
    }
    
    @Override
    public List<RelacionamentoReceita> recuperarRelacionamentos() {
        // Always returns an empty immutable list, so callers get no relationships here.
        return List.of();
    }
}
