package com.atlassian.jpo.jira.api.issue.fields;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.List;

/**
 * Custom field look-ups of the Jira version in use.
 */
public interface CustomFieldHelperBridge {

    List<IssueType> getAssociatedIssueTypes(CustomField customField);
}
