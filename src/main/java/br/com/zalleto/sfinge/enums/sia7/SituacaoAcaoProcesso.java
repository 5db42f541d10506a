/*
 * Statuses of a legal action, each tied to an uppercase text that includes accents where present.
 * of() maps a text back to its status.
 */
package br.com.zalleto.sfinge.enums.sia7;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum SituacaoAcaoProcesso {
    //@formatter:off
    EM_ANDAMENTO("EM ANDAMENTO"),
    SUSPENSO("SUSPENSO"),
    EXTINTO("EXTINTO"),
    ARQUIVADO("ARQUIVADO"),
    EXCLUSAO_LOGICA("EXCLUSÃO LÓGICA"),
    LEILAO("LEILÃO"),
    PENHORA("PENHORA"),
    RECURSO("RECURSO"),
    INTIMACAO("INTIMAÇÃO"),
    CITACAO("CITAÇÃO"),
    SOLICITA_EXTINCAO("SOLICITA EXTINÇÃO");
    //@formatter:on

    @Getter
    private final String situacao;

    /**
     * Exact, case-sensitive match, so "Suspenso" or null does not match. Any unmatched text falls
     * back to EM_ANDAMENTO rather than null.
     */
    public static SituacaoAcaoProcesso of(final String situacao) {
        return Arrays.stream(SituacaoAcaoProcesso.values())
                .filter(situacaoAcaoProcesso -> situacaoAcaoProcesso.getSituacao().equals(situacao))
                .findFirst()
                .orElse(SituacaoAcaoProcesso.EM_ANDAMENTO);
    }

}
