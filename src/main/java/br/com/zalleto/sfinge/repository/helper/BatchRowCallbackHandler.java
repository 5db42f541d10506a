/*
 * Buffers mapped rows and passes a copy to the consumer each time batchSize rows have built up.
 * JdbcTemplate calls processRow once per row. processRow only sends full batches, so the caller
 * must call flush after the query to emit the final partial batch.
 */
package br.com.zalleto.sfinge.repository.helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

/**
 * RowCallbackHandler que acumula lotes de tamanho batchSize e envia para o
 * Consumer, evitando carregar a entidade inteira em memória.
 */
@Slf4j
public class BatchRowCallbackHandler<T> implements RowCallbackHandler {

    private final int batchSize;
    private final RowMapper<T> rowMapper;
    private final Consumer<List<T>> batchConsumer;
    private final List<T> batch;
    private int rowNum = 0;

    public BatchRowCallbackHandler(int batchSize, RowMapper<T> rowMapper, Consumer<List<T>> batchConsumer) {
        this.batchSize = batchSize;
        this.rowMapper = rowMapper;
        this.batchConsumer = batchConsumer;
        // A negative batchSize makes this ArrayList constructor throw. With zero, every row is
        // flushed on its own, since size >= 0 always holds.
        this.batch = new ArrayList<>(batchSize);
    }

    @Override
    public void processRow(ResultSet rs) throws SQLException {
        try {
            T object = rowMapper.mapRow(rs, rowNum++);
            batch.add(object);
            if (batch.size() >= batchSize) {
                flush();
            }
        } catch (Exception e) {
            log.error("Erro ao processar linha no BatchRowCallbackHandler", e);
            throw e;
        }
    }

    public void flush() {
        if (!batch.isEmpty()) {
            try {
                // Passing a copy lets the consumer keep the list after clear. If accept throws,
                // the rows stay buffered.
                batchConsumer.accept(new ArrayList<>(batch));
                batch.clear();
            } catch (Exception e) {
                log.error("Erro ao descarregar lote (flush) no BatchRowCallbackHandler", e);
                throw e;
            }
        }
    }
}
