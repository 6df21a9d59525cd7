/*
 * Filter text for describable entities, read from a client's filter element.
 */
package com.alnono.roadmap.common.rest.entities.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Text to match against the title and the description of describable entities.
 */
@XmlRootElement(name = "filter")
@XmlAccessorType(XmlAccessType.NONE)
public class RestDescribableFilter {

    /**
     * No setter, so only unmarshalling fills it; null when absent.
     */
    @XmlElement
    private String title;

    /**
     * Null when absent; how it is matched is left to the caller.
     */
    @XmlElement
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
