/*
 * Holds seven JSON-mapped values, six as text and one date, as a mutable Lombok bean that Jackson
 * can build through the no-argument constructor and callers through the builder.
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
 * Builder needs the all-args constructor once the no-args one is declared, so both must stay.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class EstornoReceitaDiarioGeralArrecadacaoDTO {

    @JsonProperty("anoCodigoSequencialOperacaoArrecadacao")
    private String anoCodigoSequencialOperacaoArrecadacao;
    @JsonProperty("codigoSequencialEstorno")
    private String codigoSequencialEstorno;
    @JsonProperty("codigoSequencialOperacaoArrecadacao")
    private String codigoSequencialOperacaoArrecadacao;
    /**
     * Reads and writes the date only as year-month-day with hyphens and no time part.
     */
    @JsonProperty("dataEstorno")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataEstorno;
    @JsonProperty("indicativoEstornoReceita")
    private String indicativoEstornoReceita;
    @JsonProperty("motivoEstorno")
    private String motivoEstorno;
    /**
     * Kept as text, so the amount passes through without numeric parsing or checks.
     */
    @JsonProperty("valorEstorno")
    private String valorEstorno;
}
