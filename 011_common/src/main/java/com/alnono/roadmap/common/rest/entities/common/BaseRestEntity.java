/*
 * Both fields are XML elements, so JAXB reads and writes them. The constructors let a subclass
 * start from nothing, from an id, from an id and version, or from a domain entity.
 */
package com.alnono.roadmap.common.rest.entities.common;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The id and version every REST entity carries.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class BaseRestEntity implements IIdentifiable {

    @XmlElement
    private String id;

    @XmlElement
    private Long version;

    protected BaseRestEntity() {
    }

    protected BaseRestEntity(String id) {
        this.id = id;
    }

    protected BaseRestEntity(String id, Long version) {
        this.id = id;
        this.version = version;
    }

    /**
     * The version is copied along with the id, so a REST entity built from stored data carries the
     * version that a later request can send back for comparison.
     */
    protected BaseRestEntity(IIdentifiable entity) {
        this.id = entity.getId();
        this.version = entity.getVersion();
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Long getVersion() {
        return version;
    }

    @Override
    public void setVersion(Long version) {
        this.version = version;
    }
}
