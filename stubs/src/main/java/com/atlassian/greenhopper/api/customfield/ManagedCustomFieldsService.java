/*
 * Stand-in for the host's API (com.atlassian.greenhopper.api.customfield.ManagedCustomFieldsService), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.greenhopper.api.customfield;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.fields.CustomField;

public interface ManagedCustomFieldsService {

    ServiceOutcome<CustomField> getEpicLinkCustomField();

    ServiceOutcome<CustomField> getEpicNameCustomField();

    ServiceOutcome<CustomField> getStoryPointsCustomField();
}
