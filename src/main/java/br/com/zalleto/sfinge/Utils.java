package br.com.zalleto.sfinge;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.ZoneId;

/**
 * Conversions and document checks shared by the SIA repositories, the DTOs and the services.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Plain decimal text with two places, e.g. 1234.5 gives "1234.50". Null stays null.
     */
    public static String formatarValor(BigDecimal valor) {
        return valor == null ? null : valor.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * A referência written yyyyMM, e.g. 202601 gives 2026-01.
     */
    public static YearMonth intToYearMonth(Integer referencia) {
        return YearMonth.of(referencia / 100, referencia % 100);
    }

    /**
     * Keeps digits only. Null stays null.
     */
    public static String somenteNumeros(String texto) {
        return texto == null ? null : texto.replaceAll("\\D", "");
    }

    public static boolean contemLetras(String texto) {
        return texto != null && texto.chars().anyMatch(Character::isLetter);
    }

    public static boolean validaCPF(String cpf) {
        return digitosConferem(cpf, 11, 11);
    }

    public static boolean validaCNPJ(String cnpj) {
        return digitosConferem(cnpj, 14, 9);
    }

    /**
     * The last two digits are the check digits of the ones before them. A document of one repeated
     * digit is refused.
     */
    private static boolean digitosConferem(String documento, int tamanho, int pesoMaximo) {
        String numeros = somenteNumeros(documento);
        if (numeros == null || numeros.length() != tamanho || numeros.chars().distinct().count() == 1) {
            return false;
        }
        return digitoVerificador(numeros, tamanho - 2, pesoMaximo) == numeros.charAt(tamanho - 2) - '0'
                && digitoVerificador(numeros, tamanho - 1, pesoMaximo) == numeros.charAt(tamanho - 1) - '0';
    }

    /**
     * Módulo 11 over the first quantidade digits, with weights from 2 upwards counted from the
     * right and starting again at 2 after pesoMaximo (11 for a CPF, 9 for a CNPJ).
     */
    private static int digitoVerificador(String numeros, int quantidade, int pesoMaximo) {
        int soma = 0;
        int peso = 2;
        for (int i = quantidade - 1; i >= 0; i--) {
            soma += (numeros.charAt(i) - '0') * peso;
            peso = peso == pesoMaximo ? 2 : peso + 1;
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }

    public static LocalDate datetoLocalDate(Date data) {
        return data == null ? null : data.toLocalDate();
    }

    public static OffsetDateTime timestampToOffSetDate(Timestamp timestamp) {
        return timestamp == null ? null : timestamp.toLocalDateTime().atZone(ZoneId.systemDefault()).toOffsetDateTime();
    }
}
