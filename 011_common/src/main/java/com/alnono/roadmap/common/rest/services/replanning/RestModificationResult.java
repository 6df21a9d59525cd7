package com.alnono.roadmap.common.rest.services.replanning;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The answer to starting a replan: the replanning date, and why suggestions could not be made
 * (null when they could).
 */
@XmlRootElement(name = "replanningModificationResult")
@XmlAccessorType(XmlAccessType.NONE)
public class RestModificationResult {

    @XmlElement
    private Long replanningDate;

    @XmlElement
    private String suggestionError;

    @SuppressWarnings("unused")
    @Deprecated
    private RestModificationResult() {
        // for JAXB
    }

    public RestModificationResult(Long replanningDate, String suggestionError) {
        this.replanningDate = replanningDate;
        this.suggestionError = suggestionError;
    }

    public Long getReplanningDate() {
        return replanningDate;
    }

    public String getSuggestionError() {
        return suggestionError;
    }
}
