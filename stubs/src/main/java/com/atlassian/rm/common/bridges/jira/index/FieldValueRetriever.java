/*
 * Stand-in for the host's API (com.atlassian.rm.common.bridges.jira.index.FieldValueRetriever), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.rm.common.bridges.jira.index;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;

public interface FieldValueRetriever {

    Object getValue(CustomField field, Issue issue);
}
