/*
 * Flattens one issue's data into a JAXB item element. The public constructor copies key, title,
 * description, project id, estimate, story points, status, issue type and epic link from an
 * IIssueData. TRANSFORMATION wraps that constructor as a Guava Function, so a collection of issue
 * data can be mapped to entries, which RestImportResult then carries.
 */
package com.alnono.roadmap.common.rest.entities.system;

import com.google.common.base.Function;
import com.alnono.roadmap.common.extensions.workitems.IIssueData;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * http data transfer object for an import entry
 */
@XmlRootElement(name = "item")
@XmlAccessorType(XmlAccessType.NONE)
public class RestImportResultEntry {

	public static Function<IIssueData, RestImportResultEntry> TRANSFORMATION = new Function<IIssueData, RestImportResultEntry>() {

		@Override
		public RestImportResultEntry apply(@Nullable IIssueData input) {
			return new RestImportResultEntry(input);
		}

	};

	@XmlElement
	private String key;

	@XmlElement
	private String title;

	@XmlElement
	private String description;

	@XmlElement
	private Long projectId;

	@XmlElement
	private Long estimate;

	@XmlElement
	private Double storyPoints;

	@XmlElement
	private String statusName;

	@XmlElement
	private String statusIconUrl;

	@XmlElement
	private Long issueTypeId;

	@XmlElement
	private String issueTypeName;

	@XmlElement
	private String issueTypeIconUrl;

	@XmlElement
	private String epicLink;

	/**
	 * Private no-argument constructor that JAXB needs; application code uses the IIssueData
	 * constructor.
	 */
	@Deprecated
	private RestImportResultEntry() {
		// JIRA default constructor;
	}

	/**
	 * Each field is read once at construction, so later changes to the issue data are not
	 * reflected in the entry.
	 */
	public RestImportResultEntry(IIssueData issueData) {
		this.key = issueData.getKey();
		this.title = issueData.getTitle();
		this.description = issueData.getDescription();
		this.projectId = issueData.getProjectId();
		this.estimate = issueData.getEstimate();
		this.storyPoints = issueData.getStoryPoints();
		this.statusName = issueData.getStatusName();
		this.statusIconUrl = issueData.getStatusIconURL();
		this.issueTypeId = issueData.getIssueTypeId();
		this.issueTypeName = issueData.getIssueTypeName();
		this.issueTypeIconUrl = issueData.getIssueTypeIconURL();
		// getEpicLink returns a Guava Optional; orNull turns an absent link into null, so JAXB
		// leaves the epicLink element out instead of writing an empty value.
		this.epicLink = issueData.getEpicLink().orNull();
	}
}
