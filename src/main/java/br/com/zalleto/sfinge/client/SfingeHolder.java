/*
 * Singleton bean holding state shared by the e-sfinge clients: the current TokenDTO and one cached
 * chavePacote each for tributario and nota fiscal sends. Lombok generates a getter and setter for
 * every field.
 */
package br.com.zalleto.sfinge.client;

import br.com.zalleto.sfinge.dto.tce.autenticacao.TokenDTO;

import java.util.function.Supplier;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Component
@Getter
@Setter
@Slf4j
public class SfingeHolder {

    private TokenDTO token;
    private String chavePacoteTributario;
    private String chavePacoteNotaFiscal;

    /**
     * Calls the supplier only while no key is cached. The first call stores the result, and later
     * calls return it unchanged. A supplier that gives null leaves the key to be fetched again.
     */
    public String validarChavePacoteNotaFiscal(Supplier<String> supplier) {
        if (chavePacoteNotaFiscal == null) {
            chavePacoteNotaFiscal = supplier.get();
        }
        return chavePacoteNotaFiscal;
    }

    public String validarChavePacoteTributario(Supplier<String> supplier) {
        if (chavePacoteTributario == null) {
            chavePacoteTributario = supplier.get();
        }
        return chavePacoteTributario;
    }
}
