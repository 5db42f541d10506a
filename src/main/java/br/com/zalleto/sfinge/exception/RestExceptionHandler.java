/*
 * Turns the program's two exception types into JSON error answers. A ZalletoException keeps its
 * own status, message and error list, while a NotFoundException always becomes a 404 with only
 * status and message.
 */
package br.com.zalleto.sfinge.exception;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Hands the errors that FeignErrorDecoder builds from e-Sfinge's answers on to the caller.
 */
@RestControllerAdvice
public class RestExceptionHandler {

    @ExceptionHandler(ZalletoException.class)
    public ResponseEntity<Map<String, Object>> handle(ZalletoException e) {
        // A ZalletoException that carries no status is answered as 500, so status.value() below
        // never runs on null.
        HttpStatus status = e.getStatus() != null ? e.getStatus() : HttpStatus.INTERNAL_SERVER_ERROR;
        // LinkedHashMap keeps insertion order, so the JSON always reads status, mensagem, then
        // erros.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status.value());
        body.put("mensagem", e.getMessage());
        body.put("erros", e.getErros());
        return ResponseEntity.status(status).body(body);
    }

    @ExceptionHandler(NotFoundException.class)
    public ResponseEntity<Map<String, Object>> handle(NotFoundException e) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", HttpStatus.NOT_FOUND.value());
        body.put("mensagem", e.getMessage());
        return ResponseEntity.status(HttpStatus.NOT_FOUND).body(body);
    }
}
