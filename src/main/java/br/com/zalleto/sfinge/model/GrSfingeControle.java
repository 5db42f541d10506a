/*
 * JPA entity for a control row of GR_SFINGE_CONTROLE, holding a referencia, a package name and
 * key, and the start and end times of the run. Its id comes from Identifiable, mapped to COD_TCE
 * and drawn from sequence GEN_GR_SFINGE_CONTROLE. Builder, constructors and setters fill fields;
 * prePersist stamps the start time on insert.
 */
package br.com.zalleto.sfinge.model;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.PrePersist;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "GR_SFINGE_CONTROLE")
@SequenceGenerator(name = "SEQ_ID", sequenceName = "GEN_GR_SFINGE_CONTROLE", allocationSize = 1)
@AttributeOverride(name = "id", column = @Column(name = "COD_TCE"))
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class GrSfingeControle extends Identifiable<Integer> {

    /**
     * Control rows are kept per referencia and pacote, so one month may hold a package of each.
     */
    @Column(name = "REFERENCIA_TCE")
    private Integer referencia;

    @Column(name = "CHAVE_PACOTE_TCE", length = 256)
    private String chavePacote;

    @Column(name = "PACOTE_TCE", length = 50)
    private String pacote;

    @Column(name = "DTA_INICIO_TCE")
    private LocalDateTime dataInicio;

    /**
     * Nothing here sets dataFim, so it stays null until a caller sets it.
     */
    @Column(name = "DTA_FIM_TCE")
    private LocalDateTime dataFim;

    @PrePersist
    public void prePersist() {
        // A start time given through the builder or setter is kept; only a null one becomes the
        // current time at insert.
        if (dataInicio == null) {
            dataInicio = LocalDateTime.now();
        }
    }
}
