/*
 * Stand-in for the host's API (com.atlassian.rm.common.bridges.jira.issue.fields.NonNullCustomFieldProvider812), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.rm.common.bridges.jira.issue.fields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.vdi.NonNullCustomFieldProvider;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.rm.common.bridges.jira.index.FieldValueRetriever;

/** Answers a field's value for indexing through the retriever it was made with. */
public class NonNullCustomFieldProvider812 implements NonNullCustomFieldProvider {

    private final FieldValueRetriever retriever;

    public NonNullCustomFieldProvider812(final FieldValueRetriever retriever) {
        this.retriever = retriever;
    }

    @Override
    public Object getCustomFieldValue(final CustomField field, final Issue issue) {
        return retriever.getValue(field, issue);
    }
}
