/*
 * Stand-in for the host's API (com.atlassian.jira.issue.customfields.vdi.NonNullCustomFieldProvider), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.customfields.vdi;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;

public interface NonNullCustomFieldProvider {

    /** The field's value for the issue, as the index reads it. */
    Object getCustomFieldValue(CustomField field, Issue issue);
}
