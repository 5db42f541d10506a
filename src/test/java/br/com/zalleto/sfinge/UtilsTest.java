/*
 * Checks the CPF and CNPJ check-digit validation and the reference, money and digit conversions in
 * Utils.
 */
package br.com.zalleto.sfinge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.YearMonth;

import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void documentosPelosDigitosVerificadores() {
        assertTrue(Utils.validaCPF("52998224725"));
        // Non-digits are stripped before checking, so the masked form passes as well.
        assertTrue(Utils.validaCPF("529.982.247-25"));
        assertFalse(Utils.validaCPF("52998224724"));
        // A CPF of eleven 1s would pass the módulo 11 check, since both check digits compute to 1.
        // Only the repeated-digit rule refuses it, and the all-zero CNPJ fails the same way.
        assertFalse(Utils.validaCPF("11111111111"));
        assertTrue(Utils.validaCNPJ("46634101000115"));
        assertFalse(Utils.validaCNPJ("46634101000116"));
        assertFalse(Utils.validaCNPJ("00000000000000"));
    }

    @Test
    void referenciaEValores() {
        assertEquals(YearMonth.of(2026, 1), Utils.intToYearMonth(202601));
        // HALF_UP at two places pads 1234.5 to 1234.50.
        assertEquals("1234.50", Utils.formatarValor(new BigDecimal("1234.5")));
        assertNull(Utils.formatarValor(null));
        assertEquals("88000000", Utils.somenteNumeros("88.000-000"));
    }
}
