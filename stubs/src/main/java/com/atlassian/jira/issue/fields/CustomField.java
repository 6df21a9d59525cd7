/*
 * Stand-in for the host's API (com.atlassian.jira.issue.fields.CustomField), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.List;

public interface CustomField {

    String getId();

    Long getIdAsLong();

    String getName();

    String getNameKey();

    boolean isGlobal();

    CustomFieldType getCustomFieldType();

    /** The older host API answered with raw issue-type rows, the newer with issue types: the raw list serves both. */
    @SuppressWarnings("rawtypes")
    List getAssociatedIssueTypes();
}
