/*
 * Wraps Jira's SearchRequestService for saved-filter lookups made on behalf of a given user. Each
 * call builds a fresh service context from that user, so visibility and sharing are evaluated for
 * that user. getFilters searches filter names in wildcard mode and turns any failure into a logged
 * error and a null result.
 */
package com.alnono.roadmap.jira.common.components.extension.filters;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.sharing.search.SharedEntitySearchParameters;
import com.atlassian.jira.sharing.search.SharedEntitySearchParametersBuilder;
import com.atlassian.jira.sharing.search.SharedEntitySearchResult;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JiraIssueFilterUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraIssueFilterUtil.class);
    private final SearchRequestService searchRequestService;

    public JiraIssueFilterUtil(SearchRequestService searchRequestService) {
        this.searchRequestService = searchRequestService;
    }

    /**
     * Package-private. Returns whatever the service yields for this id, with no error handling
     * added here.
     */
    SearchRequest getFilter(final ApplicationUser user, final Long filterId) {
        final JiraServiceContext context = new JiraServiceContextImpl(user);
        return searchRequestService.getFilter(context, filterId);
    }

    SharedEntitySearchResult<SearchRequest> getFilters(final ApplicationUser user, final String filterString, final int maximumResults) {
        final JiraServiceContext context = new JiraServiceContextImpl(user);

        try {
            // Asks for the first page, position 0, with a width of maximumResults. Callers must
            // handle null, which stands for any exception raised during the search.
            return searchRequestService.search(context, buildSearchParameters(filterString), 0, maximumResults);
        } catch (Exception e) {
            LOGGER.error("Cannot parse filter string.", e);
            return null;
        }
    }

    private static SharedEntitySearchParameters buildSearchParameters(final String filterString) {
        final SharedEntitySearchParametersBuilder builder = new SharedEntitySearchParametersBuilder();
        builder.setTextSearchMode(SharedEntitySearchParameters.TextSearchMode.WILDCARD);

        // A null filterString leaves the name criterion unset, so the search is not narrowed by
        // name.
        if (filterString != null) {
            builder.setName(filterString);
        }

        return builder.toSearchParameters();
    }

    /**
     * True only when the query and its query string are both non-null. An empty query string still
     * counts as valid.
     */
    static boolean isQueryValid(final Query query) {
        return query != null && query.getQueryString() != null;
    }
}
