package com.alnono.roadmap.common.rest.entities.system;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * http data transfer object for a project search result
 */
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
	private List<RestProject> projects;

	@XmlElement
	private List<RestIssueType> issueTypes;

	/**
	 * Public, unlike the other classes here; leaves every field null.
	 */
	public RestProjectSearchResult() {
		// JIRA default constructor
	}

	/**
	 * Both lists are stored as given, not copied.
	 */
	public RestProjectSearchResult(String epicLinkField, String epicLabelField, String epicIssueType,
			Boolean timeTrackingEnabled, List<RestProject> projects, List<RestIssueType> issueTypes) {
		this.epicLinkField = epicLinkField;
		this.epicLabelField = epicLabelField;
		this.epicIssueType = epicIssueType;

		this.timeTrackingEnabled = timeTrackingEnabled;
		this.projects = projects;
		this.issueTypes = issueTypes;
	}


}
