/*
 * Holds one property-register record as a Jackson-serialisable bean: Lombok generates accessors,
 * equals, hashCode, toString, a builder and both constructors. Each JsonProperty fixes the JSON
 * key, so renaming a Java field leaves the wire format unchanged.
 */
package br.com.zalleto.sfinge.dto.tce.tributario;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CadastroImobiliarioV5DTO {

	@JsonProperty("areaEdificadaImovel")
	private String areaEdificadaImovel;

	/**
	 * Key and field share this exact spelling, and the key is what gets read and written.
	 */
	@JsonProperty("areaTerritorialToal")
	private String areaTerritorialToal;

	@JsonProperty("bairroImovel")
	private String bairroImovel;

	@JsonProperty("cepImovel")
	private String cepImovel;

	@JsonProperty("complementoEnderecoImovel")
	private String complementoEnderecoImovel;

	/**
	 * Written and parsed as year-month-day text with zero-padded month and day; input in another
	 * layout fails deserialisation.
	 */
	@JsonProperty("dataAtualizacaoCadastral")
	@JsonFormat(pattern = "yyyy-MM-dd")
	private LocalDate dataAtualizacaoCadastral;

	@JsonProperty("descricaoLogradouroImovel")
	private String descricaoLogradouroImovel;

	@JsonProperty("fracaoIdeal")
	private String fracaoIdeal;

	@JsonProperty("frequenciaColetaLixoDomiciliar")
	private String frequenciaColetaLixoDomiciliar;

	@JsonProperty("frequenciaColetaSeletivaDomiciliar")
	private String frequenciaColetaSeletivaDomiciliar;

	@JsonProperty("numeroImovel")
	private String numeroImovel;

	@JsonProperty("numeroIncricaoImobiliariaNovo")
	private String numeroIncricaoImobiliariaNovo;

	@JsonProperty("numeroInscricaoImobiliaria")
	private String numeroInscricaoImobiliaria;

	@JsonProperty("tipoImovel")
	private String tipoImovel;

	@JsonProperty("tipoUtilizacaoImovel")
	private String tipoUtilizacaoImovel;

	/**
	 * Kept as text, so Jackson applies no numeric parsing or rounding to it.
	 */
	@JsonProperty("valorVenalImovel")
	private String valorVenalImovel;

}
