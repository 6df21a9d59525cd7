/*
 * Result of a project search for REST output: the projects, their issue types, a time tracking
 * flag, and string fields named for epic links, epic labels, the epic issue type and story points.
 * Both constructors set the projects, the issue types and the time tracking flag. One also sets
 * the four field strings and leaves jiraAgileCustomFieldsUnavailable null, and the other does the
 * reverse. JAXB leaves null elements out, so a response written from either constructor carries at
 * most one of those two groups.
 */
package com.alnono.roadmap.common.rest.entities.system;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "result")
@XmlAccessorType(XmlAccessType.NONE)
public class RestProjectSearchResult {

    @XmlElement
    private String epicLinkField;

    @XmlElement
    private String epicLabelField;

    @XmlElement
    private String epicIssueType;

    @XmlElement
    private Boolean timeTrackingEnabled;

    @XmlElement
    private String storyPointsField;


    @XmlElement
    private Boolean jiraAgileCustomFieldsUnavailable;

    @XmlElement
    private List<RestProject> projects;


    @XmlElement
    private List<RestIssueType> issueTypes;

    /**
     * Needed for unmarshalling; every field stays null until binding fills it.
     */
    public RestProjectSearchResult() {
        // Marshaling
    }

    public RestProjectSearchResult(List<RestProject> projects, List<RestIssueType> issueTypes, Boolean timeTrackingEnabled, String epicLinkField, String epicLabelField, String epicIssueType, String storyPointsField) {
        this.epicLinkField = epicLinkField;
        this.epicLabelField = epicLabelField;
        this.epicIssueType = epicIssueType;
        this.storyPointsField = storyPointsField;
        this.timeTrackingEnabled = timeTrackingEnabled;
        this.projects = projects;
        this.issueTypes = issueTypes;
        // Set to null explicitly, so no flag element is written when the field strings are given.
        this.jiraAgileCustomFieldsUnavailable = null;
    }

    public RestProjectSearchResult(List<RestProject> projects, List<RestIssueType> issueTypes, Boolean timeTrackingEnabled, Boolean jiraAgileCustomFieldsUnavailable) {
        this.jiraAgileCustomFieldsUnavailable = jiraAgileCustomFieldsUnavailable;
        this.timeTrackingEnabled = timeTrackingEnabled;
        this.projects = projects;
        this.issueTypes = issueTypes;
        // The four field strings are cleared, so only the flag group can appear in the output.
        this.epicLinkField = null;
        this.epicLabelField = null;
        this.epicIssueType = null;
        this.storyPointsField = null;
    }
}
