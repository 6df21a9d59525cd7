/*
 * Converts a Throwable and its chain of causes into a serializable tree of type name, message,
 * stack trace and nested cause.
 */
package com.alnono.roadmap.common.rest.exceptions;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "exception")
@XmlAccessorType(XmlAccessType.NONE)
public class RestException {

    private RestException() {
    }

    @XmlElement
    private String type;

    @XmlElement
    private String message;

    @XmlElement
    private List<RestStackTraceElement> stackTrace;

    @XmlElement
    private RestException cause;

    /**
     * Recurses down getCause, recording each visited throwable in cycleDetection, which uses
     * equals. For a chain A caused by B caused by A, A and B are converted, and the second visit
     * of A returns null, so B's cause is left empty.
     */
    static RestException from(Throwable template, List<Throwable> cycleDetection) {

        if (cycleDetection.contains(template)) {
            // cycle detected, stop following the cause chain
            return null;
        }
        cycleDetection.add(template);

        RestException retVal = new RestException();
        retVal.type = template.getClass().getName();
        retVal.message = template.getMessage();
        retVal.stackTrace = RestStackTraceElement.from(template.getStackTrace());

        if (template.getCause() != null) {
            retVal.cause = RestException.from(template.getCause(), cycleDetection);
        }

        return retVal;
    }
}
