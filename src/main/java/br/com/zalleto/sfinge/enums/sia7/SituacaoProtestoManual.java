/*
 * Smaller set of protest statuses with uppercase texts, resolved from text by of().
 */
package br.com.zalleto.sfinge.enums.sia7;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum SituacaoProtestoManual {

    AGUARDANDO_ENVIO("AGUARDANDO ENVIO"),
    ENVIOU_NAO_CONFIRMADO("ENVIOU / NAO CONFIRMADO"),
    ENVIADA("ENVIADA"),
    ENVIO_CONFIRMADO("ENVIO CONFIRMADO"),
    PROTESTADA("PROTESTADA"),
    CANCELADA("CANCELADA"),
    DESISTIU("DESISTIU"),
    QUITADA("QUITADA");

    @Getter
    private final String situacao;

    /**
     * Exact, case-sensitive match. Null, and texts with no entry here such as "RETORNOU -
     * PROTESTADA", fall back to AGUARDANDO_ENVIO.
     */
    public static SituacaoProtestoManual of(final String situacao) {
        return Arrays.stream(SituacaoProtestoManual.values())
                .filter(situacaoProtestoManual -> situacaoProtestoManual.getSituacao().equals(situacao))
                .findFirst()
                .orElse(SituacaoProtestoManual.AGUARDANDO_ENVIO);
    }
}
