/*
 * JAXB-bound request carrying a project id, a name, a description, and start and end dates as UTC
 * milliseconds. It exposes them through the CreateVersionRequest getters. Because the access type
 * is NONE, only the annotated fields are read and written. The private no-argument constructor is
 * there for unmarshalling, and the public one builds a request in code.
 */
package com.alnono.roadmap.common.rest.services.system.versions;

import com.alnono.roadmap.common.extensions.versions.CreateVersionRequest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A version to create in a project; the dates are UTC milliseconds.
 */
@XmlRootElement(name = "createVersion")
@XmlAccessorType(XmlAccessType.NONE)
public class RestCreateVersionRequest implements CreateVersionRequest {

    /**
     * Every field is a boxed or reference type, so any of them, including either date, is null
     * when left out of the request.
     */
    @XmlElement
    Long projectId;

    @XmlElement
    String name;

    @XmlElement
    String description;

    @XmlElement
    Long startDateUTC;

    @XmlElement
    Long endDateUTC;

    @Deprecated
    private RestCreateVersionRequest() {
    }

    public RestCreateVersionRequest(Long projectId, String name, String description, Long startDateUTC, Long endDateUTC) {
        this.projectId = projectId;
        this.name = name;
        this.description = description;
        this.startDateUTC = startDateUTC;
        this.endDateUTC = endDateUTC;
    }

    @Override
    public Long getProjectId() {
        return projectId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Long getStartDateUTC() {
        return startDateUTC;
    }

    @Override
    public Long getEndDateUTC() {
        return endDateUTC;
    }
}
