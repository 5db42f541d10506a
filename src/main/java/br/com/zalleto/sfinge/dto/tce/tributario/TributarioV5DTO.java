/*
 * Groups the tax-domain record lists into one object whose twelve list fields are each bound by
 * Jackson to the JSON key named in their annotation, so serialized and parsed documents use those
 * exact keys.
 */
package br.com.zalleto.sfinge.dto.tce.tributario;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Jackson can build instances through the no-argument constructor and Lombok-generated setters,
 * while code can use the builder; fields left unset by the builder or absent from the JSON stay
 * null rather than empty lists.
 */
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Data
public class TributarioV5DTO {

    @JsonProperty("baixasCreditosTributarios")
    private List<BaixaCreditoTributarioV5DTO> baixasCreditosTributarios;

    @JsonProperty("cadastrosContribuintes")
    private List<CadastroContribuinteV5DTO> cadastrosContribuintes;

    @JsonProperty("cadastrosImobiliarios")
    private List<CadastroImobiliarioV5DTO> cadastrosImobiliarios;

    @JsonProperty("cadastrosPropriedadesImobiliarias")
    private List<CadastroPropriedadeImobiliariaDTO> cadastrosPropriedadesImobiliarias;

    @JsonProperty("certidaoDividaAtiva")
    private List<CertidaoDividaAtivaDTO> certidaoDividaAtiva;

    @JsonProperty("cobrancaDividaAtiva")
    private List<CobrancaDividaAtivaDTO> cobrancaDividaAtiva;

    @JsonProperty("diarioGeralArrecadacao")
    private List<DiarioGeralArrecadacaoV5DTO> diarioGeralArrecadacao;

    @JsonProperty("estornoReceitasDiarioGeralArrecadacao")
    private List<EstornoReceitaDiarioGeralArrecadacaoDTO> estornoReceitasDiarioGeralArrecadacao;

    @JsonProperty("inicioPrazoPrescricional")
    private List<InicioPrazoPrescricionalDTO> inicioPrazoPrescricional;

    @JsonProperty("lancamentosCreditosTributarios")
    private List<LancamentoCreditoTributarioV5DTO> lancamentosCreditosTributarios;

    @JsonProperty("revisaoValorLancamentosCreditosTributarios")
    private List<RevisaoValorLancamentoCreditoTributarioV5DTO> revisaoValorLancamentosCreditosTributarios;

    /**
     * The JSON key keeps a lowercase c in Tipocobranca, matching the field name exactly, so it
     * must stay as written.
     */
    @JsonProperty("situacaoTipocobrancaDividaAtiva")
    private List<SituacaoTipoCobrancaDividaAtivaDTO> situacaoTipocobrancaDividaAtiva;

}
