/*
 * Spring Data JPA repository for GrSfingeLog rows, which are grouped by a chavePacote.
 * descartarLogs marks rows discarded, and the quantity sum then leaves them out. The two paged
 * lookups return the newest rows first by id.
 */
package br.com.zalleto.sfinge.repository;

import br.com.zalleto.sfinge.model.GrSfingeLog;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface GrSfingeLogRepository extends JpaRepository<GrSfingeLog, Long> {

    /**
     * Each element is a two-item array: tipoRegistroLsg and its summed quantidadeLsg. Rows with
     * descartadoLsg 'S' are skipped, while null or 'N' count.
     */
    @Query("SELECT l.tipoRegistroLsg, SUM(l.quantidadeLsg) "
            + "FROM GrSfingeLog l "
            + "WHERE l.chavePacoteLsg = :chavePacote "
            + "AND (l.descartadoLsg is null or l.descartadoLsg = 'N') "
            + "GROUP BY l.tipoRegistroLsg")
    List<Object[]> sumQuantidadePorAssunto(@Param("chavePacote") String chavePacote);

    /**
     * A null situacaoLoteLsg counts as pending, as do RECEBIDO and EM_PROCESSAMENTO.
     */
    @Query("SELECT l FROM GrSfingeLog l "
        + "WHERE l.chavePacoteLsg = :chavePacote "
        + "and (l.situacaoLoteLsg is null or l.situacaoLoteLsg in ('RECEBIDO', 'EM_PROCESSAMENTO'))")
    List<GrSfingeLog> recuperarLotesPendentes(@Param("chavePacote") String chavePacote);

    Page<GrSfingeLog> findByReferenciaLsgAndAssuntoLsgOrderByIdDesc(Integer referencia, String assunto, Pageable pageable);

    Page<GrSfingeLog> findByReferenciaLsgOrderByIdDesc(Integer referencia, Pageable pageable);

    /**
     * JPQL bulk update, so entities already loaded in the persistence context keep their old
     * descartadoLsg value, and Spring Data needs an active transaction around it.
     */
    @Modifying
    @Query("UPDATE GrSfingeLog l SET l.descartadoLsg = 'S' "
            + "WHERE l.chavePacoteLsg = :chavePacote "
            + "AND l.referenciaLsg = :referencia "
            + "AND l.assuntoLsg = :assunto")
    void descartarLogs(
            @Param("chavePacote") String chavePacote,
            @Param("referencia") Integer referencia,
            @Param("assunto") String assunto
    );
}
