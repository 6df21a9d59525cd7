/*
 * Lists Jira saved filters on behalf of whoever is the current user at call time. It offers either
 * that user's favourites or every filter the user can see through a shared-entity search.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.sharing.search.SharedEntitySearchParametersBuilder;
import com.atlassian.jira.sharing.search.SharedEntitySearchResult;
import com.alnono.roadmap.jira.common.components.utils.JiraUserUtil;

import java.util.Collection;

public final class JiraIssueFilterUtil {

    private final SearchRequestService searchRequestService;

    public JiraIssueFilterUtil(SearchRequestService searchRequestService) {
        this.searchRequestService = searchRequestService;
    }

    public Collection<SearchRequest> getFavouriteFilters() {
        return searchRequestService.getFavouriteFilters(JiraUserUtil.getCurrentUser());
    }

    public Collection<SearchRequest> getAllFilters() {
        JiraServiceContext context = new JiraServiceContextImpl(JiraUserUtil.getCurrentUser());

        // Default search parameters with offset 0 and Integer.MAX_VALUE as the page size return
        // all matching filters in a single page.
        SharedEntitySearchResult<SearchRequest> result = searchRequestService.search(
                context, new SharedEntitySearchParametersBuilder().toSearchParameters(), 0, Integer.MAX_VALUE);

        return result.getResults();
    }
}
