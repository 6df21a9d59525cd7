/*
 * Reply to a change of an entity: the id, the version after the change and an optional payload,
 * marshalled as modificationResult.
 */
package com.alnono.roadmap.common.rest.entities.common;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The answer to a change of an entity: its id, its version after the change and optional
 * additional data.
 */
@XmlRootElement(name = "modificationResult")
@XmlAccessorType(XmlAccessType.NONE)
public class ModificationResult {

    @XmlElement
    private Long version;

    @XmlElement
    private String id;

    /**
     * Null unless the three-argument constructor or setData supplies it.
     */
    @XmlElement
    private Object data;

    /**
     * Leaves every field null; JAXB and subclasses use it.
     */
    public ModificationResult() {
    }

    /**
     * The entity must be non-null, since both getters are called on it directly.
     */
    public ModificationResult(IIdentifiable entity) {
        this(entity.getVersion(), entity.getId());
    }

    public ModificationResult(Long version, String id) {
        this(version, id, null);
    }

    public ModificationResult(Long version, String id, Object data) {
        this.version = version;
        this.id = id;
        this.data = data;
    }

    public Long getVersion() {
        return version;
    }

    public String getId() {
        return id;
    }

    public Object getData() {
        return data;
    }

    /**
     * Lets a caller attach extra data after the id and version are fixed.
     */
    public void setData(Object data) {
        this.data = data;
    }
}
