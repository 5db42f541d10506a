package br.com.zalleto.sfinge.model;

import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

/**
 * Holds the id of the program's own tables. Each entity renames its column with
 * AttributeOverride and declares the SEQ_ID sequence generator that feeds it.
 */
@MappedSuperclass
@Getter
@Setter
public abstract class Identifiable<ID> {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_ID")
    private ID id;
}
