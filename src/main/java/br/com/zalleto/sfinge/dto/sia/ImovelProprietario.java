/*
 * Holds one owner link of a property record, with Lombok generating accessors, constructors and a
 * builder, and adds two derived values: a date bounded by a month's end and a taxpayer condition
 * mapped from the billing code.
 */
package br.com.zalleto.sfinge.dto.sia;

import br.com.zalleto.sfinge.enums.sia8.TipoProprietario;
import br.com.zalleto.sfinge.enums.tce.TipoCondicaoContribuinte;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.YearMonth;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ImovelProprietario {
    private Long codIpt;
    private String cadastro;
    private String codCnt;
    private TipoProprietario tipoProprietario;
    private String principal;
    private String codCntSocio;
    private Integer tipoSocio;
    private String tipoCobranca;
    private OffsetDateTime dataCadastro;
    private LocalDate dataInicio;
    private OffsetDateTime dataAlteracao;

    // Change date (or registration date) capped at the last day of the given month; today if neither is set
    public LocalDate getDataAlteracao(int mes, int ano) {
        // Builds the month's last day, e.g. mes=2, ano=2024 gives 2024-02-29; a month outside 1-12
        // throws DateTimeException.
        LocalDate dataFinal = LocalDate.of(ano, mes, YearMonth.of(ano, mes).lengthOfMonth());
        if (dataAlteracao == null) {
            // Only an upper bound applies, so earlier dates pass through unchanged; toLocalDate
            // keeps the offset's own local date without zone conversion.
            return dataCadastro != null ? (dataCadastro.toLocalDate().isAfter(dataFinal) ? dataFinal : dataCadastro.toLocalDate()) : LocalDate.now();
        }
        return dataAlteracao.toLocalDate().isAfter(dataFinal) ? dataFinal : dataAlteracao.toLocalDate();
    }

    public TipoCondicaoContribuinte getCondicaoImovelProprietario() {
        // Letter and digit codes are accepted in pairs, and "U"/"5" and "M"/"6" both give OUTROS.
        if (tipoCobranca != null)
            switch(tipoCobranca) {
                case "A": case "0":
                    return TipoCondicaoContribuinte.TRIBUTADO;
                case "S": case "4":
                    return  TipoCondicaoContribuinte.ISENTO;
                case "U": case "5":
                    return  TipoCondicaoContribuinte.OUTROS;
                case "M": case "6":
                    return  TipoCondicaoContribuinte.OUTROS;
            }
        // A null or unrecognized code falls back to TRIBUTADO, the same as "A" or "0".
        return TipoCondicaoContribuinte.TRIBUTADO;
    }
}
