/*
 * Gives a plan person and a host user the same four-field shape for the client, through two
 * constructors that read the same getters. Because the accessor type is NONE, JAXB writes only the
 * annotated fields. Both constructors unwrap the external id Optional, so an absent id becomes
 * null.
 */
package com.alnono.roadmap.common.rest.entities.system;

import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.extensions.usermanagement.ICommonRoadmapUser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A user that can be added to a plan: a person of the plan or a user of the host.
 */
@XmlRootElement(name = "user")
@XmlAccessorType(XmlAccessType.NONE)
public class RestCommonRoadmapUser {

    @XmlElement
    private String id;

    @XmlElement
    private String externalId;

    @XmlElement
    private String title;

    @XmlElement
    private String details;

    @SuppressWarnings("unused")
    @Deprecated
    private RestCommonRoadmapUser() {
        // for JAXB
    }

    public RestCommonRoadmapUser(IPerson person) {
        this.id = person.getId();
        // orNull turns an absent external id into null, so JAXB leaves the externalId element out
        // instead of writing an empty value.
        this.externalId = person.getExternalId().orNull();
        this.title = person.getTitle();
        this.details = person.getDetails();
    }

    public RestCommonRoadmapUser(ICommonRoadmapUser user) {
        this.id = user.getId();
        this.externalId = user.getExternalId().orNull();
        this.title = user.getTitle();
        this.details = user.getDetails();
    }

    public String getId() {
        return id;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }
}
