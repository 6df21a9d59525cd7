/*
 * Stand-in for the host's API (com.atlassian.rm.common.bridges.jira.issue.fields.CustomFieldHelperBridge), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.rm.common.bridges.jira.issue.fields;

import com.atlassian.jira.issue.customfields.searchers.information.CustomFieldSearcherInformation;
import com.atlassian.jira.issue.customfields.vdi.NonNullCustomFieldProvider;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.rm.common.bridges.jira.index.FieldIndexer;
import com.atlassian.rm.common.bridges.jira.index.FieldValueRetriever;

import java.util.List;

public interface CustomFieldHelperBridge {

    List<IssueType> getAssociatedIssueTypes(CustomField customField);

    CustomFieldSearcherInformation createSearcherInformation(CustomField field, FieldIndexer fieldIndexer);

    NonNullCustomFieldProvider getNonNullCustomFieldProvider(String customFieldTypeKey, FieldValueRetriever retriever);
}
