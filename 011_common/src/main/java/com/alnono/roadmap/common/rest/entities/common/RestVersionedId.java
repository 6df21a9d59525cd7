package com.alnono.roadmap.common.rest.entities.common;

import com.alnono.roadmap.common.handlers.EntityIdentifier;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An entity id with the entity version the client knows (null when none was sent).
 */
@XmlRootElement(name = "versionedId")
@XmlAccessorType(XmlAccessType.NONE)
public class RestVersionedId implements EntityIdentifier {

    @XmlElement
    private String id;

    @XmlElement
    private Long version;

    @Deprecated
    @SuppressWarnings("unused")
    protected RestVersionedId() {
        // needed for JAXB
    }

    public RestVersionedId(String id, Long version) {
        this.id = id;
        this.version = version;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Long getVersion() {
        return version;
    }
}
