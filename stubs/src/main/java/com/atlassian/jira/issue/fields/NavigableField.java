/*
 * Stand-in for the host's API (com.atlassian.jira.issue.fields.NavigableField), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.search.LuceneFieldSorter;

public interface NavigableField {

    String getId();

    @SuppressWarnings("rawtypes")
    LuceneFieldSorter getSorter();
}
