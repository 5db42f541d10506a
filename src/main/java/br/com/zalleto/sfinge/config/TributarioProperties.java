/*
 * Holds the enviar switches bound from properties under sfinge.sia.tributario, with accessors
 * generated by Lombok; TributarioController both returns this shared instance and overwrites its
 * fields at runtime, so every component injecting it sees those changes.
 */
package br.com.zalleto.sfinge.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "sfinge.sia.tributario")
@Data
public class TributarioProperties {
    /**
     * Each flag starts true, so any switch missing from configuration stays on; setting
     * enviar-cdas=false turns off only enviarCdas.
     */
    private boolean enviarContribuintes = true;
    private boolean enviarImoveis = true;
    private boolean enviarProprietarios = true;
    private boolean enviarCdas = true;
    private boolean enviarBaixas = true;
    private boolean enviarParcelamentos = true;
    private boolean enviarProtestos = true;
    private boolean enviarExecucoes = true;
    private boolean enviarLancamentosAtuais = true;
    private boolean enviarLancamentosAnteriores = true;
    private boolean enviarDiario = true;
    private boolean enviarPrescricoes = true;
    private boolean enviarRevisoes = true;
    private boolean enviarEstornos = true;
    private boolean enviarSituacaoParcelamentos = true;
    private boolean enviarSituacaoProtestos = true;
    private boolean enviarSituacaoExecucoes = true;
}
