/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.jira.issue.IssueInputParameters;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// The fields given for an issue to create or update; a field that was never set is left as it is.
public class MemoryIssueInputParameters implements IssueInputParameters {

    private Long projectId;
    private String issueTypeId;
    private String summary;
    private String description;
    private String assigneeId;
    private boolean assigneeSet;
    private String dueDate;
    private Long[] fixVersionIds;
    private String originalEstimate;
    private String remainingEstimate;
    private final Map<String, List<String>> customFieldValues = new LinkedHashMap<String, List<String>>();
    private boolean skipScreenCheck;
    private boolean retainExistingValues = true;
    private boolean applyDefaultValues;

    public MemoryIssueInputParameters setProjectId(final Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public MemoryIssueInputParameters setIssueTypeId(final String issueTypeId) {
        this.issueTypeId = issueTypeId;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public String getIssueTypeId() {
        return issueTypeId;
    }

    @Override
    public IssueInputParameters setSummary(final String summary) {
        this.summary = summary;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    @Override
    public IssueInputParameters setDescription(final String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public IssueInputParameters setAssigneeId(final String assigneeId) {
        this.assigneeId = assigneeId;
        this.assigneeSet = true;
        return this;
    }

    public String getAssigneeId() {
        return assigneeId;
    }

    public boolean isAssigneeSet() {
        return assigneeSet;
    }

    @Override
    public IssueInputParameters setDueDate(final String dueDate) {
        this.dueDate = dueDate;
        return this;
    }

    public String getDueDate() {
        return dueDate;
    }

    @Override
    public IssueInputParameters setFixVersionIds(final Long... fixVersionIds) {
        this.fixVersionIds = fixVersionIds;
        return this;
    }

    public Long[] getFixVersionIds() {
        return fixVersionIds;
    }

    @Override
    public IssueInputParameters setOriginalEstimate(final String originalEstimate) {
        this.originalEstimate = originalEstimate;
        return this;
    }

    public String getOriginalEstimate() {
        return originalEstimate;
    }

    @Override
    public IssueInputParameters setRemainingEstimate(final String remainingEstimate) {
        this.remainingEstimate = remainingEstimate;
        return this;
    }

    public String getRemainingEstimate() {
        return remainingEstimate;
    }

    @Override
    public IssueInputParameters setOriginalAndRemainingEstimate(final String originalEstimate, final String remainingEstimate) {
        this.originalEstimate = originalEstimate;
        this.remainingEstimate = remainingEstimate;
        return this;
    }

    @Override
    public IssueInputParameters addCustomFieldValue(final Long customFieldId, final String... values) {
        return addCustomFieldValue("customfield_" + customFieldId, values);
    }

    @Override
    public IssueInputParameters addCustomFieldValue(final String fullCustomFieldKey, final String... values) {
        customFieldValues.put(fullCustomFieldKey, Arrays.asList(values));
        return this;
    }

    public Map<String, List<String>> getCustomFieldValues() {
        return customFieldValues;
    }

    @Override
    public void setSkipScreenCheck(final boolean skipScreenCheck) {
        this.skipScreenCheck = skipScreenCheck;
    }

    public boolean skipScreenCheck() {
        return skipScreenCheck;
    }

    @Override
    public void setRetainExistingValuesWhenParameterNotProvided(final boolean retain, final boolean applyDefaultValuesWhenParameterNotProvided) {
        this.retainExistingValues = retain;
        this.applyDefaultValues = applyDefaultValuesWhenParameterNotProvided;
    }

    public boolean retainExistingValuesWhenParameterNotProvided() {
        return retainExistingValues;
    }

    public boolean applyDefaultValuesWhenParameterNotProvided() {
        return applyDefaultValues;
    }
}
