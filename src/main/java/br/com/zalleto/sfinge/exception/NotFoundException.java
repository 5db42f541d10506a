package br.com.zalleto.sfinge.exception;

/**
 * Unchecked. Unlike ZalletoException, it carries no HTTP status or error list.
 */
public class NotFoundException extends RuntimeException {

    public NotFoundException() {
    }

    public NotFoundException(String message) {
        super(message);
    }
}
