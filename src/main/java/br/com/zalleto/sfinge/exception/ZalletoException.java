/*
 * Unchecked exception that can carry an HTTP status, an error list and a second error text besides
 * its message; constructors set status and list, while errorMessage adds the text fluently.
 */
package br.com.zalleto.sfinge.exception;

import br.com.zalleto.sfinge.dto.tce.ErroDTO;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;

import org.springframework.http.HttpStatus;

@NoArgsConstructor
@Getter
public class ZalletoException extends RuntimeException {

    /**
     * Stays null when a constructor without a status is used.
     */
    private HttpStatus status;
    private String errorMessage;
    private List<ErroDTO> erros;

    public ZalletoException(String message) {
        super(message);
    }

    public ZalletoException(String message, HttpStatus status) {
        super(message);
        this.status = status;
    }

    public ZalletoException(String message, HttpStatus status, List<ErroDTO> erros) {
        super(message);
        this.status = status;
        this.erros = erros;
    }

    public ZalletoException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Returns this so the text can be chained onto a new exception before throwing it.
     */
    public ZalletoException errorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    @Override
    public String toString() {
        // Shows only the message; status, errorMessage and erros are left out.
        return "ZalletoException: " + getMessage();
    }
}
