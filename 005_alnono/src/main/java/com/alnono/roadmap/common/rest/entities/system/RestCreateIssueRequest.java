/*
 * Receives an issue to create from the client and is handed on wherever a CreateIssueRequest is
 * expected. JAXB fills the private fields straight from the request elements, since the class has
 * no setters and only the implicit default constructor. Each getter returns its field as is, so
 * any element the client left out reads as null.
 */
package com.alnono.roadmap.common.rest.entities.system;

import com.alnono.roadmap.common.extensions.workitems.CreateIssueRequest;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An issue to create, as the client sends it.
 */
@XmlRootElement(name = "createIssueRequest")
@XmlAccessorType(XmlAccessType.NONE)
public class RestCreateIssueRequest implements CreateIssueRequest {

    @XmlElement
    private Long projectId;

    @XmlElement
    private String issueTypeId;

    @XmlElement
    private String title;

    @XmlElement
    private String description;

    /**
     * The value is passed on exactly as the client sent it, with no unit conversion here.
     */
    @XmlElement
    private Long originalEstimate;

    @XmlElement
    private Double storyPoints;

    /**
     * Holds fix version ids, not names. When the element is absent the field stays null rather
     * than becoming an empty list.
     */
    @XmlElement
    private List<Long> fixVersions;

    @XmlElement
    private String epicLabel;

    @XmlElement
    private String epicLink;

    @Override
    public Long getProjectId() {
        return projectId;
    }

    @Override
    public String getIssueTypeId() {
        return issueTypeId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Long getOriginalEstimate() {
        return originalEstimate;
    }

    @Override
    public Double getStoryPoints() {
        return storyPoints;
    }

    @Override
    public List<Long> getFixVersions() {
        return fixVersions;
    }

    @Override
    public String getEpicLabel() {
        return epicLabel;
    }

    @Override
    public String getEpicLink() {
        return epicLink;
    }
}
