/*
 * Client-sent list of entity ids, bound from the ids element.
 */
package com.alnono.roadmap.common.rest.entities.common;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A list of entity ids.
 */
@XmlRootElement(name = "ids")
@XmlAccessorType(XmlAccessType.NONE)
public class RestIdList {

    /**
     * Null when the body has no ids; no setter exists.
     */
    @XmlElement
    private List<String> ids;

    public List<String> getIds() {
        return ids;
    }
}
