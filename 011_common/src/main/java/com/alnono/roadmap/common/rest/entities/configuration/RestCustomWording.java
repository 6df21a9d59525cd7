/*
 * Client-sent pair of an interface term key and its replacement wording.
 */
package com.alnono.roadmap.common.rest.entities.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A user interface term and the administrator's replacement for it.
 */
@XmlRootElement(name = "customWording")
@XmlAccessorType(XmlAccessType.NONE)
public class RestCustomWording {

    /**
     * The term to replace; null when absent.
     */
    @XmlElement
    private String wordKey;

    /**
     * The replacement text for wordKey.
     */
    @XmlElement
    private String wordValue;

    public String getWordKey() {
        return wordKey;
    }

    public String getWordValue() {
        return wordValue;
    }
}
