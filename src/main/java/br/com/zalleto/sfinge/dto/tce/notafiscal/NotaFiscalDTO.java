/*
 * Jackson-mapped holder for two lists of DTOs, each bound to the JSON key named in its annotation.
 */
package br.com.zalleto.sfinge.dto.tce.notafiscal;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NotaFiscalDTO {

    @JsonProperty("cancelamentoNotasFicaisServico")
    private List<CancelamentoNotaFiscalServicoDTO> cancelamentoNotasFicaisServico;
    
    @JsonProperty("notasFicaisServico")
    private List<NotaFiscalServicoDTO> notasFicaisServico;
}
