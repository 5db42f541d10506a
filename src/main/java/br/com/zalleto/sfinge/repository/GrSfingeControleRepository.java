/*
 * Spring Data JPA repository for GrSfingeControle keyed by Integer, with queries derived from
 * method names.
 */
package br.com.zalleto.sfinge.repository;

import br.com.zalleto.sfinge.model.GrSfingeControle;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface GrSfingeControleRepository extends JpaRepository<GrSfingeControle, Integer> {

    /**
     * Finds the open control row, the one with a null dataFim, for a referencia and pacote; more
     * than one match makes Spring Data throw.
     */
    Optional<GrSfingeControle> findByReferenciaAndPacoteAndDataFimIsNull(Integer referencia, String pacote);

    Optional<GrSfingeControle> findByChavePacote(String chavePacote);
}
