/*
 * Maps one issue filter's id, name, JQL text and favourite flag to a JAXB element named
 * filterDescription, and build copies those four values from an IssueFilterDescription.
 */
package com.alnono.roadmap.common.rest.entities.system;

import com.alnono.roadmap.common.extensions.filters.IssueFilterDescription;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "filterDescription")
@XmlAccessorType(XmlAccessType.NONE)
public class RestIssueFilterDescription
{

    @XmlElement
    private Long id;

    @XmlElement
    private String name;

    @XmlElement
    private String jql;

    @XmlElement
    private Boolean favourite;

    @Deprecated
    private RestIssueFilterDescription()
    {
        // needed for JAXB
    }

    public RestIssueFilterDescription(Long id, String name, String jql, Boolean favourite)
    {
        this.id = id;
        this.name = name;
        this.jql = jql;
        this.favourite = favourite;
    }

    public static RestIssueFilterDescription build(IssueFilterDescription filter)
    {
        // A null filter throws NullPointerException on the first getter call.
        return new RestIssueFilterDescription(filter.getId(), filter.getName(), filter.getJql(), filter.getFavourite());
    }
}
