/*
 * Returns a custom field's associated issue types as a typed list, for Jira versions from 7.0 on,
 * as its SupportedVersions annotation states.
 */
package com.atlassian.jpo.jira.api.issue.fields;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jpo.apis.SupportedVersions;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
@SupportedVersions(minInclusive = "7.0")
public class CustomFieldHelperBridge70 implements CustomFieldHelperBridge
{
	@SuppressWarnings("unchecked")
	@Override
	public List<IssueType> getAssociatedIssueTypes(CustomField customField)
	{
		// Casting through the raw List re-types the returned list without copying it.
		return (List<IssueType>) (List) customField.getAssociatedIssueTypes();
	}
}
