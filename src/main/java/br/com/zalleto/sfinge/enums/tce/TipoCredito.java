/*
 * Enumerates tax credit kinds, such as IPTU, ITBI, ISS, fees and fines, each with a two-digit code
 * from 01 to 15 and an uppercase description.
 */
package br.com.zalleto.sfinge.enums.tce;

import lombok.Getter;

@Getter
public enum TipoCredito {
    
    IPTU("01", "IPTU"),
    ITBI("02", "ITBI (URBANO)"),
    ISS("03", "ISS"),
    CONTRIBUICAO_MELHORIA("04", "CONTRIBUIÇÃO DE MELHORIA"),
    TAXAS("05", "TAXAS"),
    COSIP("06", "COSIP"),
    MULTAS_APLICADAS_PELO_TCE_MS("07", "MULTAS APLICADAS PELO TCE/MS"),
    OUTROS("08", "OUTROS (EMPRÉSTIMOS COMPULSÓRIOS, FOROS, LAUDÊMIOS, ALUGUÉIS, HONORÁRIOS ADVOCATÍCIOS ETC.)"),
    TARIFAS("09", "TARIFAS"),
    OUTRAS_MULTAS("10", "OUTRAS MULTAS (EXCETO AS APLICADAS PELO TCE/MS)"),
    /**
     * Codes 11 to 15 refine earlier kinds: the rural and other ITBI variants sit beside ITBI 02,
     * IPTU from auctions beside IPTU 01, and retained or Simples Nacional ISS beside ISS 03.
     */
    ITBI_RURAL("11", "ITBI RURAL"),
    ITBI_SOBREPARTILHA_OU_ITBI_DIREITOS_REAIS("12", "ITBI SOBREPARTILHA ou ITBI DIREITOS REAIS"),
    IPTU_DECORRENTES_DE_LEILAO("13", "IPTU DECORRENTES DE LEILÃO"),
    ISS_RETIDO("14", "ISS (RETIDO)"),
    ISS_SIMPLES_NACIONAL("15", "ISS SIMPLES NACIONAL (Lei Complementar nº 123/2006)");

    private final String id;
    private final String descricao;

    private TipoCredito(final String id, final String descricao) {
        this.id = id;
        this.descricao = descricao;
    }
}
