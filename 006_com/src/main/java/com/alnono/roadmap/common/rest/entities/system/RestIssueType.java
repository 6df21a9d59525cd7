/*
 * Describes an issue type for REST output: id, name, description, icon URL and two flags for
 * subtask and story points. Only the id has a getter; the other fields reach clients only through
 * XML binding of the annotated fields.
 */
package com.alnono.roadmap.common.rest.entities.system;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "issueType")
@XmlAccessorType(XmlAccessType.NONE)
public class RestIssueType {

    @XmlElement
    private String id;

    @XmlElement
    private String description;

    @XmlElement
    private String iconUrl;

    @XmlElement
    private String name;

    /**
     * Boxed Boolean, so besides true and false it can also be null.
     */
    @XmlElement
    private Boolean subtask;

    @XmlElement
    private Boolean storyPointEnabled;

    @Deprecated
    private RestIssueType() { // needed by object mapper

    }

    public RestIssueType(String id, String description, String iconUrl, String name, Boolean subtask, Boolean storyPointEnabled) {
        this.id = id;
        this.description = description;
        this.iconUrl = iconUrl;
        this.name = name;
        this.subtask = subtask;
        this.storyPointEnabled = storyPointEnabled;
    }

    public String getId() {
        return id;
    }
}
