/*
 * Checks values the note DTOs derive rather than store: an item's ISS retention flag and a
 * cancellation's kind.
 */
package br.com.zalleto.sfinge.dto.sia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.zalleto.sfinge.enums.tce.TipoCancelamentoNFSe;

import org.junit.jupiter.api.Test;

class NotaFiscalRegrasTest {

    @Test
    void retencaoDoIssPeloIndicativoDoItem() {
        // responsavelRetencao ignores its own builder value and follows issRetido: only an exact
        // "S" yields "S", while a lowercase "s" or no value yields "N".
        assertEquals("S", ItemNotaFiscal.builder().issRetido("S").responsavelRetencao("N").build().getResponsavelRetencao());
        assertEquals("N", ItemNotaFiscal.builder().issRetido("s").responsavelRetencao("T").build().getResponsavelRetencao());
        assertEquals("N", ItemNotaFiscal.builder().build().getResponsavelRetencao());
    }

    @Test
    void tipoDoCancelamentoPelaNotaSubstituta() {
        // A substitute note number gives SUBSTITUICAO; none gives ERRO_EMISSAO.
        assertEquals(TipoCancelamentoNFSe.SUBSTITUICAO, NotaFiscalCancelada.builder().nroNotaSubstituta(104L).build().getTipoCancelamento());
        assertEquals(TipoCancelamentoNFSe.ERRO_EMISSAO, NotaFiscalCancelada.builder().build().getTipoCancelamento());
    }
}
