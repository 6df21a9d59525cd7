package com.alnono.roadmap.common.data.entities.common;

/**
 * An entity with a version that changes with every stored change.
 */
public interface IVersionable {

    Long getVersion();

    void setVersion(Long version);
}
