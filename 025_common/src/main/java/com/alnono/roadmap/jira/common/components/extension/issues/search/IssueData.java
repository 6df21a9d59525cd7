/*
 * Snapshot of one JIRA issue's display and estimation data, built only through createFromIssue.
 * The factory copies the key, summary, description, project, issue type, status, fix versions and
 * an optional epic link. It fills at most one estimate, story points or time, depending on the
 * request's estimation method, and leaves the other null. Icon and status URLs are resolved
 * against the base URL when the snapshot is built, and no field keeps the Issue itself.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.search;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.version.Version;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.extensions.info.InfoExtension;
import com.alnono.roadmap.common.extensions.workitems.IIssueData;
import com.alnono.roadmap.common.extensions.workitems.StatusData;
import com.alnono.roadmap.common.extensions.workitems.search.VersionData;
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;
import com.alnono.roadmap.jira.common.components.extension.issues.data.status.JiraIssueStatusData;
import com.alnono.roadmap.jira.common.components.utils.IconURLs;

import java.util.List;

import javax.annotation.Nullable;

class IssueData implements IIssueData {

	private final String key;
	private final String title;
	private final String description;
	private final Long projectId;
	/**
	 * Null unless the estimation method is ESTIMATES and the issue has a remaining or original
	 * estimate.
	 */
	private final Long estimate;
	/**
	 * Null unless the estimation method is STORY_POINTS and the story point field is present and
	 * set on the issue.
	 */
	private final Double storyPoints;
	private final Long issueTypeId;
	private final String issueTypeName;
	private final String issueTypeIconURL;
	/**
	 * The string form of the epic link field value, or null when that field or its value is
	 * missing.
	 */
	private final String epicLink;
	private final StatusData statusData;
	/**
	 * A list built fresh for each issue; the getter returns this same list instance.
	 */
	private final List<VersionData> fixVersions;

	/**
	 * Private, so instances come only from createFromIssue.
	 */
	private IssueData(String key, String title, String description, Long projectId, Long estimate, Double storyPoints, Long issueTypeId, String issueTypeName, String issueTypeIconURL, String epicLink, List<VersionData> fixVersions, StatusData statusData) {
		this.key = key;
		this.title = title;
		this.description = description;
		this.projectId = projectId;
		this.estimate = estimate;
		this.storyPoints = storyPoints;
		this.issueTypeId = issueTypeId;
		this.issueTypeName = issueTypeName;
		this.issueTypeIconURL = issueTypeIconURL;
		this.epicLink = epicLink;
		this.fixVersions = fixVersions;
		this.statusData = statusData;
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public Long getProjectId() {
		return projectId;
	}

	public Long getEstimate() {
		return estimate;
	}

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

	public Long getIssueTypeId() {
		return issueTypeId;
	}

	/**
	 * The epic link is the only getter that wraps its value in an Optional; the estimate and story
	 * point getters return raw nullable values.
	 */
	public Optional<String> getEpicLink() {
		return Optional.fromNullable(epicLink);
	}

	@Override
	public String getStatusName() {
		return statusData.getName();
	}

	@Override
	public String getStatusIconURL() {
		return statusData.getIconUrl();
	}

	@Override
	public StatusData getStatusData() {
		return statusData;
	}

	@Override
	public List<VersionData> getFixVersions() {
		return fixVersions;
	}

	/**
	 * A null estimation method, or one that is neither STORY_POINTS nor ESTIMATES, leaves both
	 * estimate and storyPoints null.
	 */
	static IssueData createFromIssue(Issue issue, @Nullable IIssueRequest.EstimationMethod estimationMethod, String baseUrl, CustomField epicLinkField, CustomField storyPointField, InfoExtension extensionInfo) {

		String key = issue.getKey();
		String title = issue.getSummary();
		String description = issue.getDescription();
		Long projectId = issue.getProjectObject().getId();
		// The issue type id is a string in JIRA and is parsed here; a non-numeric id would throw
		// NumberFormatException.
		Long issueTypeId = Long.parseLong(issue.getIssueTypeObject().getId());
		String issueTypeName = issue.getIssueTypeObject().getNameTranslation();
		String issueTypeIconURL = IconURLs.adapt(baseUrl, issue.getIssueTypeObject().getIconUrlHtml());
		String epicLink = getEpicLink(issue, epicLinkField);
		List<VersionData> fixVersions = getFixVersions(issue);
		Long estimate = null;
		Double storyPoints = null;
		// Enum constants are compared by identity, so a null method matches neither branch without
		// error.
		if (estimationMethod == IIssueRequest.EstimationMethod.STORY_POINTS) {
			storyPoints = getStoryPoints(issue, storyPointField);
		} else if (estimationMethod == IIssueRequest.EstimationMethod.ESTIMATES) {
			// Issue.getEstimate is the remaining estimate; the original estimate is used only when
			// that is null, so a remaining estimate of 0 is kept.
			estimate = issue.getEstimate();
			// fallback to original estimate
			if (estimate == null) {
				estimate = issue.getOriginalEstimate();
			}
		}
		Status status = issue.getStatusObject();
		StatusData statusData = JiraIssueStatusData.createInstance(status, extensionInfo, baseUrl);
		return new IssueData(key, title, description, projectId, estimate, storyPoints, issueTypeId, issueTypeName, issueTypeIconURL, epicLink, fixVersions, statusData);
	}

	/**
	 * Returns null either when no epic link field is supplied or when the issue has no value for
	 * it.
	 */
	private static String getEpicLink(Issue issue, CustomField epicLinkField) {
		String epicLink = null;
		if (epicLinkField != null) {
			Object epicLinkObject = issue.getCustomFieldValue(epicLinkField);
			if (epicLinkObject != null) {
				// Concatenating with an empty string yields the value's toString form, so whatever
				// object type the field stores becomes a String.
				epicLink = epicLinkObject + "";
			}
		}

		return epicLink;
	}

	/**
	 * A null field or an unset value gives null; a set value is cast to Double.
	 */
	private static Double getStoryPoints(Issue issue, CustomField storyPointField) {
		Double retVal = null;
		if (storyPointField != null) {
			Object storyPointObject = issue.getCustomFieldValue(storyPointField);
			if (storyPointObject != null) {
				retVal = (Double) storyPointObject;
			}
		}

		return retVal;
	}

	/**
	 * Maps each fix version to its id and name, keeping the order in which the issue returns them.
	 */
	private static List<VersionData> getFixVersions(Issue issue) {
		List<VersionData> retVal = Lists.newArrayList();
		for (Version version : issue.getFixVersions()) {
			retVal.add(new VersionData.Impl(version.getId(), version.getName()));
		}

		return retVal;
	}

}
