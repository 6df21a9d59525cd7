/*
 * Collects per-item results and optional global errors and warnings for a bulk REST operation into
 * one XML-bound object with root name result. Only the annotated fields are bound, since access
 * type is NONE.
 */
package com.alnono.roadmap.common.rest.entities.common;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessage;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "result")
@XmlAccessorType(XmlAccessType.NONE)
public class RestBulkItemResult {

    @XmlElement
    private List<RestItemResult> results;

    @XmlElement
    private List<RestMessage> globalErrors;

    @XmlElement
    private List<RestMessage> globalWarnings;

    /**
     * Only results is created here, so adding items never meets null; the two global lists stay
     * null, and JAXB leaves null fields out of the output, until the first add.
     */
    public RestBulkItemResult() {
        results = Lists.newArrayList();
    }

    public void addResult(final RestItemResult result) {
        results.add(result);
    }

    public void addResults(final List<RestItemResult> results) {
        this.results.addAll(results);
    }

    public List<RestItemResult> getResults() {
        return results;
    }

    /**
     * Creates the list on first use, so a result with no global errors carries no globalErrors
     * element.
     */
    public void addGlobalError(final RestMessage error) {
        if (globalErrors == null) {
            globalErrors = Lists.newArrayList();
        }
        globalErrors.add(error);
    }

    public void addGlobalWarning(final RestMessage warning) {
        if (globalWarnings == null) {
            globalWarnings = Lists.newArrayList();
        }
        globalWarnings.add(warning);
    }

    /**
     * Adds the given warnings in order after any already held; the list passed in must not be
     * null, since addAll reads it.
     */
    public void addGlobalWarnings(final List<RestMessage> warnings) {
        if (globalWarnings == null) {
            globalWarnings = Lists.newArrayList();
        }
        globalWarnings.addAll(warnings);
    }
}
