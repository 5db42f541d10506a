/*
 * Contract for streaming Contribuinte records to a consumer in batches, optionally limited to
 * records changed in a given month and year.
 */
package br.com.zalleto.sfinge.repository;

import br.com.zalleto.sfinge.dto.sia.Contribuinte;

import java.util.List;
import java.util.function.Consumer;

public interface ContribuinteRepository {

    void streamContribuintes(boolean somenteAlterados, int mes, int ano, int batchSize, Consumer<List<Contribuinte>> batchConsumer);
}
