/*
 * Stand-in for the host's API (com.atlassian.jira.sharing.search.SharedEntitySearchParameters), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.sharing.search;

public interface SharedEntitySearchParameters {

    enum TextSearchMode { AND, OR, EXACT, WILDCARD }

    String getName();

    TextSearchMode getTextSearchMode();
}
