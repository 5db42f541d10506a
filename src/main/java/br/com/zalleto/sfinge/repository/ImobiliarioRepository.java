/*
 * Contract for streaming a year's Imovel records and all ImovelProprietario links to consumers in
 * batches.
 */
package br.com.zalleto.sfinge.repository;

import br.com.zalleto.sfinge.dto.sia.Imovel;
import br.com.zalleto.sfinge.dto.sia.ImovelProprietario;

import java.util.List;
import java.util.function.Consumer;

public interface ImobiliarioRepository {

    void streamImoveis(int ano, int batchSize, Consumer<List<Imovel>> batchConsumer);

    void streamProprietarios(int batchSize, Consumer<List<ImovelProprietario>> batchConsumer);
}
