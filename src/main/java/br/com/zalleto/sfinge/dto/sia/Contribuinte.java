/*
 * Holds a taxpayer record and derives reporting values from it. getDocumento reduces the document
 * to digits and pads domestic ones. isJuridica classifies by that padded length, and getTipoPessoa
 * combines it with the estrangeiro flag. The hand-written getters for tipoPessoa, ativo and
 * documento take the place of the ones Lombok would generate.
 */
package br.com.zalleto.sfinge.dto.sia;

import br.com.zalleto.sfinge.Utils;
import br.com.zalleto.sfinge.enums.tce.TipoPessoa;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.YearMonth;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Contribuinte {

    private String cadastro;
    private String documento;
    private String ativo;
    private String nome;
    private String tipoPessoa;
    private String estrangeiro;
    private OffsetDateTime dataInclusao;
    private OffsetDateTime dataAtualizacao;

    /**
     * Uses the update date, or else the inclusion date, or else the month end, and never returns a
     * date past the last day of mes/ano. For example, mes 2 of a leap year caps at day 29, so a
     * March update yields day 29. An invalid mes makes YearMonth.of throw.
     */
    public LocalDate getDataAtualizacao(int mes, int ano) {
        LocalDate dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());

        if (dataAtualizacao == null) {
            return dataInclusao != null
                    ? dataInclusao.toLocalDate().isAfter(dataFinal)
                            ? dataFinal
                            : dataInclusao.toLocalDate() : dataFinal;

        }

        return dataAtualizacao.toLocalDate().isAfter(dataFinal) ? dataFinal : dataAtualizacao.toLocalDate();
    }

    public TipoPessoa getTipoPessoa() {

        if (isEstrangeiro()) {
            return isJuridica() ? TipoPessoa.EMPRESA_ESTRANGEIRA : TipoPessoa.PESSOA_ESTRANGEIRA;
        }

        if (isJuridica()) {
            return TipoPessoa.PESSOA_JURIDICA;
        }

        return TipoPessoa.PESSOA_FISICA;
    }

    public String getAtivo() {
        // Any value other than exactly "N" counts as active "S", including null, blank or
        // lowercase "n".
        if (ativo == null || ativo.isBlank() || !ativo.equals("N")) {
            return "S";
        }

        return ativo;
    }

    public boolean isJuridica() {
        // Reads the normalized document, so domestic values of 12 or 13 digits padded to 14 count
        // as juridica, and the blank result "0" never does.
        if (getDocumento().length() == 14) {
            return true;
        }

        return false;
    }

    public boolean isEstrangeiro() {
        return "S".equals(estrangeiro);
    }

    /**
     * Blank gives "0"; domestic values keep their digits, and up to 10 digits pad to 11 and 12 or
     * 13 pad to 14 ("123" becomes "00000000123", "1.234.567-89" becomes "00123456789").
     */
    public String getDocumento() {
        if (StringUtils.isBlank(documento)) {
            return "0";
        }

        if (!isEstrangeiro()) {
            String numeros = Utils.somenteNumeros(documento);
            if (numeros.length() <= 10) {
                return StringUtils.leftPad(numeros, 11, "0");
            } else if (numeros.length() > 11 && numeros.length() <= 13) {
                return StringUtils.leftPad(numeros, 14, "0");
            }
        }

        // Foreign documents pass through as digits without padding, as do domestic ones with
        // exactly 11 or more than 14 digits.
        return Utils.somenteNumeros(documento).trim();
    }
}
