/*
 * Holds one certidão record as a Lombok data object with getters, setters, builder and both
 * constructors, and derives two strings from its fields: a certidão number and an inscrição number
 * whose layout the sia8 flag selects.
 */
package br.com.zalleto.sfinge.dto.sia;

import java.time.LocalDate;
import java.time.OffsetDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CDA {

    /**
     * Selects which layout getNumeroInscricao builds.
     */
    private boolean sia8;
    private Integer ano;
    private Integer sequencia;
    private Integer numero;
    private String cadastro;
    private String codCnt;
    private Integer codMod;
    private String status;
    private String tipo;
    private LocalDate dataCertidao;
    private String fezExecucao;
    private String fezSerasa;
    private String fezCartorio;
    private String fezChequeExpress;
    private String forma;
    private String envio;
    private OffsetDateTime dataInsercao;
    private OffsetDateTime dataAlteracao;

    private Integer anoDivida;
    private Integer codigoDivida;
    private Integer codigoParcela;
    private Integer parcela;
    private Integer tpParcela;

    /**
     * Read only through intValue in the layout used when sia8 is false.
     */
    private Number nossoNumero;
    private Integer faixaNossoNumero;

    private LocalDate dataInscricao;

    private Integer livro;
    private Integer livroReferencia;
    private Integer folha;
    private Integer inscricao;

    public String getNumeroCertidao() {
        // Concatenation turns a null field into "null" rather than failing; numero 15, ano 7,
        // sequencia 1 gives "15/7-1".
        return numero + "/" + ano + "-" + sequencia;
    }

    /**
     * SIA 8 gives the parcela code with nine digits and the inscrição with seven, as
     * Debito.getNumeroLancamento does. Otherwise it throws NullPointerException when nossoNumero is
     * null, and intValue() drops any fraction.
     * Padding only lengthens, never cuts: nossoNumero 123, faixa 4, inscricao 56 gives "00000123"
     * + "4" + "0000056" = "0000012340000056".
     */
    public String getNumeroInscricao() {
        if (sia8) {
            // String.valueOf renders a null Integer as "null", so a null codigoParcela pads to
            // "00000null".
            return StringUtils.leftPad(String.valueOf(codigoParcela), 9, "0") + StringUtils.leftPad(String.valueOf(inscricao), 7, "0");
        }
        // faixaNossoNumero is appended unpadded, so a two-digit faixa lengthens the result by one
        // character.
        return StringUtils.leftPad(String.valueOf(nossoNumero.intValue()), 8, "0") + faixaNossoNumero + StringUtils.leftPad(String.valueOf(inscricao), 7, "0");
    }
}
