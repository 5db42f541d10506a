/*
 * Contract for streaming a month's NotaFiscal records and NotaFiscalCancelada records to a
 * consumer in batches instead of one full list.
 */
package br.com.zalleto.sfinge.repository;

import br.com.zalleto.sfinge.dto.sia.NotaFiscal;
import br.com.zalleto.sfinge.dto.sia.NotaFiscalCancelada;

import java.util.List;
import java.util.function.Consumer;

public interface NotaFiscalRepository {

    void streamNotas(int mes, int ano, int batchSize, Consumer<List<NotaFiscal>> consumer);

    void streamCancelamentos(int mes, int ano, int batchSize, Consumer<List<NotaFiscalCancelada>> consumer);
}
