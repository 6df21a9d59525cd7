/*
 * Stand-in for the host's API (com.atlassian.jira.issue.search.LuceneFieldSorter), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.search;

public interface LuceneFieldSorter<T> {

    String getDocumentConstant();

    T getValueFromLuceneField(String documentValue);
}
