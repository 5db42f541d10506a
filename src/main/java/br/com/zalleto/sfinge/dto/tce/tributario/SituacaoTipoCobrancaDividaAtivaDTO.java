/*
 * Holds one active-debt collection-situation record as a Jackson-mapped bean, with Lombok
 * generating accessors, a builder and both constructors.
 */
package br.com.zalleto.sfinge.dto.tce.tributario;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The no-argument constructor lets Jackson create the object before it sets the fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SituacaoTipoCobrancaDividaAtivaDTO {
	 
	/**
	 * Each JSON key repeats its field name, so the key stays fixed if a field is renamed.
	 */
	@JsonProperty("anoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva")
	private String anoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva;
	
	@JsonProperty("codigoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva")
	private String codigoLancamentoCreditoTributarioOuNumeroInscricaoDividaAtiva;
	
	/**
	 * Read and written as hyphenated year-month-day text rather than a numeric array.
	 */
	@JsonProperty("dataAtualizacaoSituacao")
	@JsonFormat(pattern = "yyyy-MM-dd")
	private LocalDate dataAtualizacaoSituacao;
	
	@JsonProperty("descricaoSituacao")
	private String descricaoSituacao;
	
	@JsonProperty("numeroAnoTipoCobrancaDividaAtiva")
	private String numeroAnoTipoCobrancaDividaAtiva;
	
	@JsonProperty("numeroProtestoExtrajudicialOuExecucaoFiscal")
	private String numeroProtestoExtrajudicialOuExecucaoFiscal;
	
	@JsonProperty("tipoSituacaoCobrancaDividaAtiva")
	private String tipoSituacaoCobrancaDividaAtiva;

}
