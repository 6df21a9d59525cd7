/*
 * Immutable snapshot of the Jira issue fields the roadmap needs. Its factory, createFromIssue,
 * reads key, summary, description, project, issue type, status, epic link and one kind of estimate
 * from an Issue. The getters then return those values without going back to Jira. The estimation
 * method decides whether story points, the original estimate or neither is captured.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.extensions.workitems.IIssueData;
import com.alnono.roadmap.common.rest.services.IIssueRequest;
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
    /**
     * Kept as a nullable string; getEpicLink wraps it in an Optional.
     */
    private final String epicLink;

    private IssueData(String key, String title, String description, Long projectId, Long estimate, Double storyPoints,
                      Long issueTypeId, String issueTypeName, String issueTypeIconURL,
                      String statusName, String statusIconURL,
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
        // A null epic link becomes an absent Optional, so callers never receive null here.
        return Optional.fromNullable(epicLink);
    }

    /**
     * Epic link and story point fields may be null, meaning they are not available; the matching
     * values are then left null.
     */
    static IssueData createFromIssue(Issue issue, @Nullable IIssueRequest.EstimationMethod estimationMethod,
                                     String baseUrl, CustomField epicLinkField,
                                     CustomField storyPointField) {
        // Basic properties
        String key = issue.getKey();
        String title = issue.getSummary();
        String description = issue.getDescription();
        Long projectId = issue.getProjectObject().getId();
        // IssueType properties
        Long issueTypeId = Long.parseLong(issue.getIssueTypeObject().getId());
        String issueTypeName = issue.getIssueTypeObject().getNameTranslation();
        // The icon HTML URLs for issue type and status are both passed through IconURLs.adapt with
        // the same base URL.
        String issueTypeIconURL = IconURLs.adapt(baseUrl, issue.getIssueTypeObject().getIconUrlHtml());
        // Status properties
        String statusName = issue.getStatusObject().getName();
        String statusIconURL = IconURLs.adapt(baseUrl, issue.getStatusObject().getIconUrlHtml());
        // EpicLink
        String epicLink = getEpicLink(issue, epicLinkField);
        // Estimates
        Long estimate = null;
        Double storyPoints = null;
        // Only one estimate is filled in. For example, STORY_POINTS with a field value of 3.0
        // gives storyPoints 3.0 and estimate null, while a null method leaves both null.
        if (estimationMethod == IIssueRequest.EstimationMethod.STORY_POINTS) {
            storyPoints = getStoryPoints(issue, storyPointField);
        } else if (estimationMethod == IIssueRequest.EstimationMethod.ESTIMATES) {
            // The original estimate is taken as-is from the issue and may itself be null.
            estimate = issue.getOriginalEstimate();
        }

        IssueData issueData = new IssueData(key, title, description, projectId, estimate, storyPoints, issueTypeId, issueTypeName, issueTypeIconURL,
                statusName, statusIconURL, epicLink);

        return issueData;
    }

    /**
     * The value is turned into text by string concatenation, which uses its toString, so any value
     * type yields a string; a null field or value gives null.
     */
    private static String getEpicLink(Issue issue, CustomField epicLinkField) {
        String epicLink = null;
        if (epicLinkField != null) {
            Object epicLinkObject = issue.getCustomFieldValue(epicLinkField);
            if (epicLinkObject != null) {
                epicLink = "" + epicLinkObject;
            }
        }
        return epicLink;
    }

    /**
     * A missing field or an empty value gives null rather than zero.
     */
    private static Double getStoryPoints(Issue issue, CustomField storyPointField) {
        Double retVal = null;
        if (storyPointField != null) {
            Object storyPointObject = issue.getCustomFieldValue(storyPointField);
            if (storyPointObject != null) {
                // The field value must be a Double; any other type throws ClassCastException.
                retVal = (Double) storyPointObject;
            }
        }
        return retVal;
    }

}
