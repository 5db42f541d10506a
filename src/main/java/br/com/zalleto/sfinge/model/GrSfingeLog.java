/*
 * JPA entity logging one submission in GR_SFINGE_LOG: a package key and referencia, as
 * GrSfingeControle also holds, plus the payloads sent and received, the HTTP status and the batch
 * outcome. Its id comes from Identifiable, mapped to COD_LSG and drawn from GEN_GR_SFINGE_LOG.
 * There is no builder or constructor with arguments, so rows are filled through per-field setters
 * before saving, and prePersist stamps the send time.
 */
package br.com.zalleto.sfinge.model;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Lob;
import jakarta.persistence.PrePersist;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "GR_SFINGE_LOG")
@SequenceGenerator(name = "SEQ_ID", sequenceName = "GEN_GR_SFINGE_LOG", allocationSize = 1)
@AttributeOverride(name = "id", column = @Column(name = "COD_LSG"))
public class GrSfingeLog extends Identifiable<Long> {

    @Column(name = "CHAVE_PACOTE_LSG", length = 256)
    @Getter
    @Setter
    private String chavePacoteLsg;

    @Column(name = "REFERENCIA_LSG")
    @Getter
    @Setter
    private Integer referenciaLsg;

    /**
     * The field is named tipoRegistroLsg but maps to column TIPO_ENVIO_LSG.
     */
    @Column(name = "TIPO_ENVIO_LSG", length = 50)
    @Getter
    @Setter
    private String tipoRegistroLsg;

    @Column(name = "ASSUNTO_LSG", length = 50)
    @Getter
    @Setter
    private String assuntoLsg;

    @Column(name = "NUMERO_LOTE_LSG")
    @Getter
    @Setter
    private Long numeroLoteLsg;

    @Column(name = "QUANTIDADE_LSG")
    @Getter
    @Setter
    private Integer quantidadeLsg;

    @Column(name = "IDENTIFICADOR_LSG")
    @Getter
    @Setter
    private Long identificadorLsg;

    /**
     * Mapped as a large object, so unlike the String columns with a length it has no length limit
     * here.
     */
    @Lob
    @Column(name = "JSON_ENVIO_LSG")
    @Getter
    @Setter
    private String jsonEnvioLsg;

    @Lob
    @Column(name = "JSON_RETORNO_LSG")
    @Getter
    @Setter
    private String jsonRetornoLsg;

    @Column(name = "DTA_ENVIO_LSG")
    @Getter
    @Setter
    private LocalDateTime dtaEnvioLsg;

    @Column(name = "HTTP_STATUS_LSG")
    @Getter
    @Setter
    private Integer httpStatusLsg;

    /**
     * Column length is 4096; the entity does not shorten longer text itself.
     */
    @Column(name = "ERRO_LSG", length = 4096)
    @Getter
    @Setter
    private String erroLsg;

    @Lob
    @Column(name = "JSON_PROCESSAMENTO_LSG")
    @Getter
    @Setter
    private String jsonProcessamentoLsg;

    @Column(name = "SITUACAO_LOTE_LSG", length = 100)
    @Getter
    @Setter
    private String situacaoLoteLsg;

    /**
     * Holds a single character; no allowed values are defined here.
     */
    @Column(name = "DESCARTADO_LSG", length = 1)
    @Getter
    @Setter
    private String descartadoLsg;

    @PrePersist
    public void prePersist() {
        // Fills the send time only when none was set, so a caller's time is kept.
        if (dtaEnvioLsg == null) {
            dtaEnvioLsg = LocalDateTime.now();
        }
    }

}
