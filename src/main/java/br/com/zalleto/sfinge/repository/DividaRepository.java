/*
 * Contract for streaming debt data, CDA records and several kinds of Debito records, to a consumer
 * in batches instead of one full list. Every method but the last takes a month and a year, and
 * each receives a batchSize along with its consumer. Implementations decide what each category
 * selects.
 */
package br.com.zalleto.sfinge.repository;

import br.com.zalleto.sfinge.dto.sia.CDA;
import br.com.zalleto.sfinge.dto.sia.Debito;

import java.util.List;
import java.util.function.Consumer;

public interface DividaRepository {

    void streamCDAs(int mes, int ano, int batchSize, Consumer<List<CDA>> consumer);

    void streamDiarioGeralArrecadacao(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer);

    void streamParcelamentos(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer);

    void streamExecucoes(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer);

    void streamProtestos(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer);

    void streamCancelamentos(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer);

    void streamPrescricoes(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer);

    void streamRevisaoValores(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer);

    void streamEstornoRestituicao(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer);

    void streamDebitosExercicio(int mes, int ano, int batchSize, Consumer<List<Debito>> consumer);

    /**
     * Takes only a year, unlike the other stream methods, so no month narrows the selection.
     */
    void streamDebitosEmAbertoExerciciosAnteriores(int ano, int batchSize, Consumer<List<Debito>> consumer);
}
