/*
 * JAXB envelope for reporting a failure: from converts a throwable into a RestException and adds
 * the current time and a snapshot of the server's database information.
 */
package com.alnono.roadmap.common.rest.exceptions;

import com.google.common.collect.Lists;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Context: rest
 * 
 * Wraps exceptions such that we can report additional data
 */
@XmlRootElement(name = "exception")
@XmlAccessorType(XmlAccessType.NONE)
public class ExceptionWrapper {

    @XmlElement
    private RestException exception;

    @XmlElement
    private Long timestamp;

    @XmlElement
    private RestServerInfo server;

    /**
     * For Serialization
     */
    private ExceptionWrapper() {
    }

    public static ExceptionWrapper from(Throwable template) {
        ExceptionWrapper retVal = new ExceptionWrapper();
        retVal.exception = RestException.from(template, Lists.<StackTraceElement> newArrayList());
        // Milliseconds since the epoch at the moment of wrapping, which is not when the throwable
        // was raised.
        retVal.timestamp = System.currentTimeMillis();
        retVal.server = RestServerInfo.current();
        return retVal;
    }

}
