package com.alnono.roadmap.common.rest.entities.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A key the client uses to fetch a result later.
 */
@XmlRootElement(name = "key")
@XmlAccessorType(XmlAccessType.NONE)
public class RestKey {

    @XmlElement
    private String key;

    @Deprecated
    @SuppressWarnings("unused")
    private RestKey() {
        // needed for JAXB
    }

    public RestKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
