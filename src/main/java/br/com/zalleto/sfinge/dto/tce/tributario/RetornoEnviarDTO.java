/*
 * Maps a send response from JSON: a registration code, a Long online-batch id and a list of
 * restriction entries shaped by RestricoesCONsDTO.
 */
package br.com.zalleto.sfinge.dto.tce.tributario;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class RetornoEnviarDTO {

    @JsonProperty("codigoRegistroInformacao")
    private String codigoRegistroInformacao;
    @JsonProperty("idRemessaOnline")
    private Long idRemessaOnline;
    /**
     * Stays null when the property is absent, since no default list is set.
     */
    @JsonProperty("restricoesCONs")
    private List<RestricoesCONsDTO> restricoesCONs;
}
