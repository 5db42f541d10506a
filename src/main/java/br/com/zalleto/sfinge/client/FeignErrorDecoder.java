package br.com.zalleto.sfinge.client;

import br.com.zalleto.sfinge.dto.tce.ErroRespostaDTO;
import br.com.zalleto.sfinge.exception.ZalletoException;
import br.com.zalleto.sfinge.exception.NotFoundException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import feign.Response;
import feign.Util;
import feign.codec.ErrorDecoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class FeignErrorDecoder implements ErrorDecoder {

    private final ErrorDecoder errorDecoder = new ErrorDecoder.Default();
    private final SfingeHolder sfingeHolder;

    @Override
    public Exception decode(final String methodKey, Response response) {
        // The body is kept in memory, so that deserialize and the default decoder can both read it.
        try {
            response = response.body() == null ? response : response.toBuilder().body(Util.toByteArray(response.body().asInputStream())).build();
        } catch (IOException e) {
            // An unreadable body is left as it is, and deserialize then gives null.
        }
        // Null when there is no body or the body is not valid ErroRespostaDTO JSON. Every branch
        // below has a fallback for that.
        final ErroRespostaDTO erroRespostaDTO = deserialize(response);
        final String fallbackMessage = buildFallbackMessage(methodKey, response);
        // For 400 and 422 the server message is kept, and for 400 the erros list too. A 401
        // ignores the body and drops the stored token, so the next request logs in again. A 404
        // becomes NotFoundException.
        return switch (response.status()) {
            case 400 -> new ZalletoException(
                    firstNonBlank(erroRespostaDTO != null ? erroRespostaDTO.getMensagemErro() : null, fallbackMessage),
                    HttpStatus.BAD_REQUEST,
                    erroRespostaDTO != null ? erroRespostaDTO.getErros() : null
            );
            case 401 -> {
                sfingeHolder.setToken(null);
                yield new ZalletoException("Recurso não autorizado", HttpStatus.UNAUTHORIZED);
            }
            case 404 ->
                    new NotFoundException(firstNonBlank(erroRespostaDTO != null ? erroRespostaDTO.getMensagemErro() : null,
                            "Recurso não encontrado"));
            case 422 -> new ZalletoException(
                    firstNonBlank(erroRespostaDTO != null ? erroRespostaDTO.getMensagemErro() : null, fallbackMessage),
                    HttpStatus.UNPROCESSABLE_ENTITY
            );
            // For any other status, a parsed body gives a 500 ZalletoException that prefers
            // mensagem over mensagemErro. Without one, Feign's default decoder builds the
            // exception.
            default -> erroRespostaDTO != null
                    ? new ZalletoException(
                    firstNonBlank(erroRespostaDTO.getMensagem(), erroRespostaDTO.getMensagemErro(), fallbackMessage),
                    HttpStatus.INTERNAL_SERVER_ERROR
            )
                    : errorDecoder.decode(methodKey, response);
        };
    }

    /**
     * Returns null for an absent body or on any read or parse failure. Jackson's parse errors are
     * IOExceptions, so malformed JSON also ends in the catch.
     */
    public static ErroRespostaDTO deserialize(final Response response) {
        final ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(new JavaTimeModule());
        ErroRespostaDTO message = null;
        if (response.body() != null) {
            try {
                // The lines are rejoined with "\n". joining keeps encounter order even on a
                // parallel stream.
                final String bodyJson = new BufferedReader(new InputStreamReader(response.body().asInputStream())).lines().parallel().collect(Collectors.joining("\n"));
                message = mapper.readValue(bodyJson, ErroRespostaDTO.class);
            } catch (IOException e) {
                return null;
            }
        }
        return message;
    }

    /**
     * Example: status 400, methodKey "NotasFiscaisClient#iniciarEnvio(Integer)" and reason "Bad
     * Request" give "Erro HTTP 400 em NotasFiscaisClient#iniciarEnvio(Integer): Bad Request". A
     * blank reason drops the suffix.
     */
    private static String buildFallbackMessage(final String methodKey, final Response response) {
        final String reason = response.reason();
        final String methodInfo = methodKey != null ? methodKey : "unknownMethod";
        if (reason != null && !reason.isBlank()) {
            return "Erro HTTP " + response.status() + " em " + methodInfo + ": " + reason;
        }

        return "Erro HTTP " + response.status() + " em " + methodInfo;
    }

    /**
     * Returns the first argument that is neither null nor blank. When none qualifies it returns
     * null.
     */
    private static String firstNonBlank(final String... values) {
        if (values == null) {
            return null;
        }

        for (String value : values) {
            if (value != null && !value.isBlank()) {
                return value;
            }
        }

        return null;
    }
}
