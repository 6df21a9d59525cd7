/*
 * Builds the top-level error report sent to REST clients: the exception chain converted by
 * RestException, the creation time in epoch milliseconds, and optionally server and database
 * details.
 */
package com.alnono.roadmap.common.rest.exceptions;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "exception")
@XmlAccessorType(XmlAccessType.NONE)
public class ExceptionWrapper {

    private ExceptionWrapper() {
    }

    @XmlElement
    private RestException exception;

    @XmlElement
    private Long timestamp;

    @XmlElement
    private RestServerInfo server;

    /**
     * Without a server info provider the report carries no server details.
     */
    public static ExceptionWrapper from(Throwable template, Optional<ServerInfoProvider> serverInfoProvider) {
        ExceptionWrapper retVal = new ExceptionWrapper();
        // A fresh list is passed on each call so cycle detection starts empty for every report.
        retVal.exception = RestException.from(template, Lists.<Throwable>newArrayList());
        retVal.timestamp = System.currentTimeMillis();
        retVal.server = serverInfoProvider.isPresent() ? serverInfoProvider.get().getServerInfo() : null;

        return retVal;
    }
}
