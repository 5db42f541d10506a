/*
 * Contract for reading the single Entidade record and its list of RelacionamentoReceita entries.
 */
package br.com.zalleto.sfinge.repository;

import br.com.zalleto.sfinge.dto.sia.Entidade;
import br.com.zalleto.sfinge.dto.sia.RelacionamentoReceita;

import java.util.List;

public interface EntidadeRepository {

    Entidade recuperarEntidade();

    List<RelacionamentoReceita> recuperarRelacionamentos();
}
