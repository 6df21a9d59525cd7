/*
 * Stand-in for the host's API (com.atlassian.jira.issue.search.SearchProviderFactory), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.search;

import org.apache.lucene.search.IndexSearcher;

public interface SearchProviderFactory {

    String ISSUE_INDEX = "issues";

    IndexSearcher getSearcher(String searcherName);
}
