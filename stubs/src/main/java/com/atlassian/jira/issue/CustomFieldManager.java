/*
 * Stand-in for the host's API (com.atlassian.jira.issue.CustomFieldManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.List;

public interface CustomFieldManager {

    List<CustomField> getCustomFieldObjects();
}
