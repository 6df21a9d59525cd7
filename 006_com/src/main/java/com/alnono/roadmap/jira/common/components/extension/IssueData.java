/*
 * Converts a Jira Issue into an immutable IIssueData value holding its key, texts, project, issue
 * type, status, epic link and one kind of estimate. The only way in is createFromIssue, which
 * reads the issue once and fills the private constructor. The requested estimation method decides
 * whether story points, a time estimate or neither is kept. Icon URLs are passed through
 * IconURLs.adapt with the caller's base URL. Both custom fields may be null; their values are then
 * left unset.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.extensions.workitems.IIssueData;
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;
import com.alnono.roadmap.jira.common.components.utils.IconURLs;

import javax.annotation.Nullable;

class IssueData implements IIssueData {

	private final String key;
	private final String title;
	private final String description;
	private final Long projectId;
	private final Long estimate;
	private final Double storyPoints;
	private final Long issueTypeId;
	private final String issueTypeName;
	private final String issueTypeIconURL;
	private final String statusName;
	private final String statusIconURL;
	private final String epicLink;

	private IssueData(String key, String title, String description, Long projectId, Long estimate, Double storyPoints,
			Long issueTypeId, String issueTypeName, String issueTypeIconURL, String statusName, String statusIconURL,
			String epicLink) {
		this.key = key;
		this.title = title;
		this.description = description;
		this.projectId = projectId;
		this.estimate = estimate;
		this.storyPoints = storyPoints;
		this.issueTypeId = issueTypeId;
		this.issueTypeName = issueTypeName;
		this.issueTypeIconURL = issueTypeIconURL;
		this.statusName = statusName;
		this.statusIconURL = statusIconURL;
		this.epicLink = epicLink;
	}

	@Override
	public String getKey() {
		return key;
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
	public Long getProjectId() {
		return projectId;
	}

	@Override
	public Long getEstimate() {
		return estimate;
	}

	@Override
	public Double getStoryPoints() {
		return storyPoints;
	}

	@Override
	public String getIssueTypeName() {
		return issueTypeName;
	}

	@Override
	public String getIssueTypeIconURL() {
		return issueTypeIconURL;
	}

	@Override
	public String getStatusName() {
		return statusName;
	}

	@Override
	public String getStatusIconURL() {
		return statusIconURL;
	}

	@Override
	public Long getIssueTypeId() {
		return issueTypeId;
	}

	@Override
	public Optional<String> getEpicLink() {
		// Absent when the epic link field was null or the issue had no value in it.
		return Optional.fromNullable(epicLink);
	}

	/**
	 * estimationMethod may be null, in which case both estimate and storyPoints stay null. baseUrl
	 * is needed only for the two icon URLs.
	 */
	static IssueData createFromIssue(Issue issue, @Nullable IIssueRequest.EstimationMethod estimationMethod,
			String baseUrl, CustomField epicLinkField, CustomField storyPointField) {
		// convert the JIRA issue to our own datatype
		String key = issue.getKey();
		String title = issue.getSummary();
		String description = issue.getDescription();
		Long projectId = issue.getProjectObject().getId();
		// The issue type id arrives as a String. A non-numeric id makes Long.parseLong throw
		// NumberFormatException, so no IssueData is built.
		Long issueTypeId = Long.parseLong(issue.getIssueTypeObject().getId());
		String issueTypeName = issue.getIssueTypeObject().getNameTranslation();
		String issueTypeIconURL = IconURLs.adapt(baseUrl, issue.getIssueTypeObject().getIconUrlHtml());
		String statusName = issue.getStatusObject().getName();
		String statusIconURL = IconURLs.adapt(baseUrl, issue.getStatusObject().getIconUrlHtml());

		String epicLink = getEpicLink(issue, epicLinkField);

		// Only one of these two is ever filled, depending on the branch taken below.
		Long estimate = null;
		Double storyPoints = null;

		if (estimationMethod == IIssueRequest.EstimationMethod.STORY_POINTS) {
			storyPoints = getStoryPoints(issue, storyPointField);
		}
		else if (estimationMethod == IIssueRequest.EstimationMethod.ESTIMATES) {
			estimate = issue.getEstimate();

			// fall back to the original estimate if no estimate is set
			if (estimate == null) {
				estimate = issue.getOriginalEstimate();
			}
		}

		return new IssueData(key, title, description, projectId, estimate, storyPoints, issueTypeId,
				issueTypeName, issueTypeIconURL, statusName, statusIconURL, epicLink);
	}

	private static String getEpicLink(Issue issue, CustomField epicLinkField) {
		String epicLink = null;
		if (epicLinkField != null) {
			Object epicLinkObject = issue.getCustomFieldValue(epicLinkField);
			if (epicLinkObject != null) {
				// String concatenation stores the field value's toString form, whatever type the
				// custom field returns.
				epicLink = "" + epicLinkObject;
			}
		}
		return epicLink;
	}

	private static Double getStoryPoints(Issue issue, CustomField storyPointField) {
		Double retVal = null;
		if (storyPointField != null) {
			// An issue with no value for the field leaves the result null, not 0.
			Object storyPointObject = issue.getCustomFieldValue(storyPointField);
			if (storyPointObject != null) {
				retVal = (Double) storyPointObject; // fails if the field value is not a Double
			}
		}
		return retVal;
	}
}
