/*
 * Collects the fields of error responses that come in several shapes and flattens whichever are
 * present into one readable text through getMensagemErro. Lombok generates the accessors, builder
 * and constructors.
 */
package br.com.zalleto.sfinge.dto.tce;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Builder
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class ErroRespostaDTO {
    String status;
    String mensagem;
    List<Object> objetoErro;

    String statusCode;
    String error;
    List<ErroDTO> erros;
    /**
     * Both spellings are kept side by side, and getMensagemErro prints each list under its own
     * heading.
     */
    List<ErroDTO> mensagenValidacaoCampos;
    List<ErroDTO> mensagemValidacaoCampos;

    String caminho;
    String erro;
    Long timestamp;

    /**
     * Starts with a header line, then appends error, mensagem, both validation lists, objetoErro
     * and erros in that order, skipping any that is null or empty. With nothing set, only the
     * header line is returned.
     */
    public String getMensagemErro() {
        StringBuilder msg = new StringBuilder("Erros encontrados: ").append(System.lineSeparator());
        if(error != null && !error.isEmpty()) {
            msg.append("ERRO: ").append(error).append(System.lineSeparator());
        }
        if(mensagem != null && !mensagem.isEmpty()) {
            msg.append(" - ").append(mensagem).append(System.lineSeparator());
        }
        if(mensagemValidacaoCampos != null && !mensagemValidacaoCampos.isEmpty()) {
            msg.append(" - Campos com erro: ").append(System.lineSeparator());
            mensagemValidacaoCampos.forEach(e -> {
                msg.append(" - ").append(e.getMensagem()).append(System.lineSeparator());

            });
        }
        if( mensagenValidacaoCampos != null && !mensagenValidacaoCampos.isEmpty()) {
            msg.append(" - Campos com erro: ").append(System.lineSeparator());
            mensagenValidacaoCampos.forEach(e -> {
                msg.append(" - ").append(e.getMensagem()).append(System.lineSeparator());
            });
        }
        if(objetoErro != null && !objetoErro.isEmpty()) {
            msg.append(" - Objeto com erro: ").append(System.lineSeparator());
            // Elements are appended through their toString, while the ErroDTO lists contribute
            // only getMensagem.
            objetoErro.forEach(e -> {
                msg.append(" - ").append(e).append(System.lineSeparator());
            });
        }
        // No heading is written here, so these messages follow straight after the previous
        // section.
        if(erros != null && !erros.isEmpty()) {
            erros.forEach(e -> {
                msg.append(" - ").append(e.getMensagem()).append(System.lineSeparator());
            });
        }
        return msg.toString();
    }
}
