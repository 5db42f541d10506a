/*
 * Holds one cancelled invoice record, with its number, series, taxpayer code, reason and date,
 * plus optional replacement invoice fields; Lombok generates accessors, constructors and a
 * builder.
 */
package br.com.zalleto.sfinge.dto.sia;

import br.com.zalleto.sfinge.enums.tce.TipoCancelamentoNFSe;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class NotaFiscalCancelada {

    private Long nroNotaCancelada;
    private String motivoCancelamento;
    private LocalDate dataCancelamento;
    private String codContribuinteCancelada;
    private String serieNotaCancelada;
    private Long nroNotaSubstituta;
    private String codContribuinteSubstituto;
    private String serieNotaSubstituta;

    /**
     * Derived from the replacement number alone: any non-null value such as 42 yields
     * SUBSTITUICAO, while null yields ERRO_EMISSAO.
     */
    public TipoCancelamentoNFSe getTipoCancelamento() {
        if (nroNotaSubstituta != null) {
            return TipoCancelamentoNFSe.SUBSTITUICAO;
        } else {
            return TipoCancelamentoNFSe.ERRO_EMISSAO;
        }
    }

}
