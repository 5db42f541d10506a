/*
 * Holds one restriction entry read by Jackson from JSON, each property mapped by name to a String
 * field; Lombok adds accessors, equality, a builder and both constructors.
 */
package br.com.zalleto.sfinge.dto.tce.tributario;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class RestricoesCONsDTO {
        @JsonProperty("codigoRestricao")
        private String codigoRestricao;
        @JsonProperty("complementoMensagem")
        private String complementoMensagem;
        @JsonProperty("descricaoAssunto")
        private String descricaoAssunto;
        @JsonProperty("descricaoRestricao")
        private String descricaoRestricao;
        /**
         * Kept as the raw JSON String, so no boolean parsing happens here.
         */
        @JsonProperty("indicativoRestricaoImpeditivo")
        private String indicativoRestricaoImpeditivo;
}
