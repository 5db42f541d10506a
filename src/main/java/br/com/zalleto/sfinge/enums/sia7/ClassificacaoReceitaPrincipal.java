/*
 * Main revenue classifications, each with a numeric id and a label that repeats the id as a
 * two-digit prefix. of() maps a label back to its constant using the label alone; the id is only
 * exposed through its getter.
 */
package br.com.zalleto.sfinge.enums.sia7;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum ClassificacaoReceitaPrincipal {

    /**
     * Ids written with a leading zero are octal literals. For 01 to 07 the value equals the
     * decimal digit; from 8 on the zero is dropped because 08 and 09 are not valid octal.
     */
    IPU(01, "01 - IPU"),
    ITU(02, "02 - ITU"),
    ISS_FIXO(03, "03 - ISS - Fixo"),
    ISS_ESTIMATIVA(04, "04 - ISS - Estimativa"),
    ISS_VARIAVEL(07, "07 - ISS - Variavel"),
    INFRACAO(8, "08 - Infração"),
    CERTIDAO(9, "09 - Certidão"),
    PARCELAMENTO(10, "10 - Parcelamento"),
    ITBI(11, "11 - ITBI"),
    ISS_TOMADOR(12, "12 - ISS - Tomador"),
    RURAL(13, "13 - RURAL"),
    AGUA(14, "14 - AGUA"),
    ORDEM_SERVICO(15, "15 - Ordens de Serviço"),
    ISS_NOTAAVULSA(16, "16 - ISS - Nota Avulsa"),
    ISS_NFE(17, "17 - ISS - NFe"),
    MULTA_TRANSITO(18, "18 - Multa de Transito"),
    CUSTAS_PROCESSUAIS(19, "19 - Custas Processuais"),
    HONORARIOS_ADVOCATICIOS(20, "20 - Honorários Advocaticios"),
    AGUAEESGOTOOUTROS(21, "21 -  Agua e Esgoto Outros"),
    ISS_SIMPLES_NACIONAL(22, "22 - ISS Simples Nacional"),
    ISS_CONTABILIDADE(23, "23 - ISS Contabilidade"),
    ISS_FISCALIZACAO(24, "24 - ISS Fiscalização"),
    ISS_FISCALIZACAO_SIMPLES_NACIONAL(25, "25 - ISS Fiscalização - Simples Nacional"),
    AUTO_INFRACAO(26, "26 - Auto de Infração - Simples Nacional"),
    INFRACAO_EX_OFICIO(27, "27 - Infração - Ex-Ofício"),
    ESCOLA(28, "28 - Escola"),
    ISS_FISCALIZACAO_TOMADOR(29, "29 - ISS Fiscalização Tomador"),
    ISS_FISCALIZACAO_TOMADOR_SIMPLES_NACIONAL(30, "30 - ISS Fiscalização - Simples Nacional Tomador"),
    ISS_SIAFI(31, "31 - ISS SIAFI"),
    FORO_LAUDEMIO(32, "32 - Foro/Laudemio"),
    TAXA_IMOBILIARIO(33, "33 - Taxas Imobiliário"),
    FISCALIZACAO_DENUNCIA_ESPONTANEA_PRESTADOR(34, "34 - Fiscalização Denuncia Espontânea Prestador"),
    FISCALIZACAO_DENUNCIA_ESPONTANEA_TOMADOR(35, "35 - Fiscalização Denuncia Espontânea Tomador"),
    /**
     * Ids jump from 35 to 99 here.
     */
    OUTROS(99, "99 - Outros");

    @Getter
    private final int id;
    @Getter
    private final String classificacao;

    /**
     * Compares whole labels ignoring case, so "11 - itbi" gives ITBI. Apart from case, the text
     * must match exactly, including accents and the double space in entry 21. Unknown labels give
     * null, and null input throws NullPointerException.
     */
    public static ClassificacaoReceitaPrincipal of(String tpRrc) {
        return Arrays.stream(ClassificacaoReceitaPrincipal.values())
                .filter(c -> c.getClassificacao().equalsIgnoreCase(tpRrc.toUpperCase()))
                .findFirst()
                .orElse(null);
    }

}
