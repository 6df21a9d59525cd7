/*
 * Result for a single entity within a bulk request, keyed by its id. The constructors fill either
 * a ModificationResult, with or without warnings, or an error text, and leave the other fields
 * null. A reader tells success from failure by which of result and error is set.
 */
package com.alnono.roadmap.common.rest.entities.common;

import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessage;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The outcome for one entity of a bulk request: either a modification result (with optional
 * warnings) or an error.
 */
@XmlRootElement(name = "itemResult")
@XmlAccessorType(XmlAccessType.NONE)
public class RestItemResult {

    @XmlElement
    private String id;

    @XmlElement
    private ModificationResult result;

    @XmlElement
    private String error;

    @XmlElement
    private List<RestMessage> warnings;

    @Deprecated
    @SuppressWarnings("unused")
    private RestItemResult() {
        // needed for JAXB
    }

    /**
     * Success without warnings; warnings stays null.
     */
    public RestItemResult(String id, ModificationResult result) {
        this(id, result, null);
    }

    /**
     * Warnings may be null or empty; the list is stored as given.
     */
    public RestItemResult(String id, ModificationResult result, List<RestMessage> warnings) {
        this.id = id;
        this.result = result;
        this.warnings = warnings;
    }

    /**
     * Failure: result and warnings stay null.
     */
    public RestItemResult(String id, String error) {
        this.id = id;
        this.error = error;
    }

    public String getId() {
        return id;
    }

    public ModificationResult getResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    public List<RestMessage> getWarnings() {
        return warnings;
    }
}
