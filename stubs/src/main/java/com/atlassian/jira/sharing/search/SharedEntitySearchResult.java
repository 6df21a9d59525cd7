/*
 * Stand-in for the host's API (com.atlassian.jira.sharing.search.SharedEntitySearchResult), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.sharing.search;

import java.util.List;

public class SharedEntitySearchResult<E> {

    private final List<E> results;
    private final boolean hasMoreResults;
    private final int totalResultCount;

    public SharedEntitySearchResult(final List<E> results, final boolean hasMoreResults, final int totalResultCount) {
        this.results = results;
        this.hasMoreResults = hasMoreResults;
        this.totalResultCount = totalResultCount;
    }

    public List<E> getResults() {
        return results;
    }

    public boolean isMoreAvailable() {
        return hasMoreResults;
    }

    public int getTotalResultCount() {
        return totalResultCount;
    }
}
