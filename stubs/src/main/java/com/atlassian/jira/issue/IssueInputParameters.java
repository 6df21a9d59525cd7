/*
 * Stand-in for the host's API (com.atlassian.jira.issue.IssueInputParameters), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue;

public interface IssueInputParameters {

    IssueInputParameters setSummary(String summary);

    IssueInputParameters setDescription(String description);

    IssueInputParameters setAssigneeId(String assigneeId);

    IssueInputParameters setDueDate(String dueDate);

    IssueInputParameters setFixVersionIds(Long... fixVersionIds);

    IssueInputParameters setOriginalEstimate(String originalEstimate);

    IssueInputParameters setRemainingEstimate(String remainingEstimate);

    IssueInputParameters setOriginalAndRemainingEstimate(String originalEstimate, String remainingEstimate);

    IssueInputParameters addCustomFieldValue(Long customFieldId, String... values);

    IssueInputParameters addCustomFieldValue(String fullCustomFieldKey, String... values);

    void setSkipScreenCheck(boolean skipScreenCheck);

    void setRetainExistingValuesWhenParameterNotProvided(boolean retain, boolean applyDefaultValuesWhenParameterNotProvided);
}
