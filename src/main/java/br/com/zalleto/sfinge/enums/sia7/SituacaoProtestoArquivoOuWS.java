/*
 * Protest statuses with their uppercase texts; of() resolves a text to a status. Several texts,
 * such as "AGUARDANDO ENVIO" and "CANCELADA", also appear in SituacaoProtestoManual, so a text
 * alone does not tell which enum it belongs to.
 */
package br.com.zalleto.sfinge.enums.sia7;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum SituacaoProtestoArquivoOuWS {

    AGUARDANDO_ENVIO("AGUARDANDO ENVIO"),
    ENVIO_NAO_CONFIRMADO("ENVIOU / NAO CONFIRMADO"),
    ENVIADA("ENVIADA"),
    ENVIO_RECUSADO("ENVIOU - RECUSADO"),
    PROTESTO_RECUSADO("PROTESTO RECUSADO"),
    ENVIO_CONFIRMADO("ENVIO CONFIRMADO"),
    RETORNOU_PROTESTADA("RETORNOU - PROTESTADA"),
    CANCELADA("CANCELADA"),
    RETIRADA("RETIRADA"),
    DESISTIU("DESISTIU"),
    QUITADA_AGUARDANDO_RETIRADA("QUITADA - AGUARDANDO RETIRADA"),
    QUITADA_FINALIZADA("QUITADA - FINALIZADA");

    @Getter
    private final String situacao;

    /**
     * Exact, case-sensitive match; null or unknown text yields AGUARDANDO_ENVIO.
     */
    public static SituacaoProtestoArquivoOuWS of(final String situacao) {
        return Arrays.stream(SituacaoProtestoArquivoOuWS.values())
                .filter(situacaoProtestoArquivoOuWS -> situacaoProtestoArquivoOuWS.getSituacao().equals(situacao))
                .findFirst()
                .orElse(SituacaoProtestoArquivoOuWS.AGUARDANDO_ENVIO);
    }
}
