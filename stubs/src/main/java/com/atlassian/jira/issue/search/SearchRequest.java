/*
 * Stand-in for the host's API (com.atlassian.jira.issue.search.SearchRequest), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.search;

import com.atlassian.query.Query;

public interface SearchRequest {

    Long getId();

    String getName();

    Query getQuery();
}
