/*
 * JAXB-bound reply holding the id of a created version. Only the annotated id is bound, and the
 * private constructor serves unmarshalling.
 */
package com.alnono.roadmap.common.rest.services.system.versions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The id of a newly created version.
 */
@XmlRootElement(name = "createVersionResult")
@XmlAccessorType(XmlAccessType.NONE)
public class RestCreateVersionResult {

    /**
     * Boxed, so it is null when the reply carries no id.
     */
    @XmlElement
    private Long id;

    @Deprecated
    private RestCreateVersionResult() {
    }

    public RestCreateVersionResult(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
