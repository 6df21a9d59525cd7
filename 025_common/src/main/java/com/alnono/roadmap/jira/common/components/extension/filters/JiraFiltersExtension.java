/*
 * Answers filter queries for the user in the current authentication context. listFilters searches,
 * drops filters whose query fails isQueryValid, and splits the rest by the user's favourite ids.
 * getFilter applies the same query check to a single filter. Both build descriptions through
 * describe, so a listed filter and a fetched one carry the same fields.
 */
package com.alnono.roadmap.jira.common.components.extension.filters;

import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.sharing.search.SharedEntitySearchResult;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.extensions.filters.FiltersExtension;
import com.alnono.roadmap.common.extensions.filters.IssueFilterDescription;
import com.alnono.roadmap.common.extensions.filters.IssueFilterSearchResult;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The current user's saved issue filters. Filters without a query are left out; the user's
 * favourites come first and are flagged.
 */
@Component
public class JiraFiltersExtension implements FiltersExtension {

    private final JiraIssueFilterUtil issueFilterUtil;
    private final SearchRequestService searchRequestService;
    private final JiraAuthenticationContext authenticationContext;

    @Autowired
    public JiraFiltersExtension(SearchRequestService searchRequestService, JiraAuthenticationContext authenticationContext) {
        // The helper wraps the same search service that getFavouriteIds uses directly.
        this.issueFilterUtil = new JiraIssueFilterUtil(searchRequestService);
        this.searchRequestService = searchRequestService;
        this.authenticationContext = authenticationContext;
    }

    @Override
    public IssueFilterSearchResult listFilters(String queryString) {
        ApplicationUser user = authenticationContext.getUser();
        // Favourites are loaded once per call and held as ids for a constant-time lookup.
        Set<Long> favouriteIds = getFavouriteIds(user);
        List<IssueFilterDescription> favourites = Lists.newArrayList();
        List<IssueFilterDescription> others = Lists.newArrayList();

        // Integer.MAX_VALUE is the limit passed to the helper, so every match is asked for in one
        // call.
        SharedEntitySearchResult<SearchRequest> result = issueFilterUtil.getFilters(user, queryString, Integer.MAX_VALUE);
        // A null search result yields an empty list instead of an error.
        if (result != null) {
            for (SearchRequest filter : result.getResults()) {
                if (JiraIssueFilterUtil.isQueryValid(filter.getQuery())) {
                    // Matching is by id, so the flag is set even if the favourite entry is a
                    // different object.
                    boolean favourite = favouriteIds.contains(filter.getId());
                    (favourite ? favourites : others).add(describe(filter, favourite));
                }
            }
        }
        // Favourites go first and each group keeps the search order, e.g. results A, B(fav), C
        // give B, A, C.
        favourites.addAll(others);
        return new IssueFilterSearchResult(favourites);
    }

    /**
     * Null when the filter is not there, not visible to the user, or has no query.
     */
    @Override
    public IssueFilterDescription getFilter(Long filterId) {
        ApplicationUser user = authenticationContext.getUser();
        SearchRequest filter = issueFilterUtil.getFilter(user, filterId);
        // The same query check as listFilters, so getFilter never returns a filter that
        // listFilters would hide.
        if (filter == null || !JiraIssueFilterUtil.isQueryValid(filter.getQuery())) {
            return null;
        }
        // Loads the whole favourites list just to flag this one filter.
        return describe(filter, getFavouriteIds(user).contains(filter.getId()));
    }

    private Set<Long> getFavouriteIds(ApplicationUser user) {
        Set<Long> ids = Sets.newHashSet();
        for (SearchRequest filter : searchRequestService.getFavouriteFilters(user)) {
            ids.add(filter.getId());
        }
        return ids;
    }

    private static IssueFilterDescription describe(SearchRequest filter, boolean favourite) {
        // Called only after isQueryValid has accepted the filter's query.
        return new IssueFilterDescription(filter.getId(), filter.getName(), filter.getQuery().getQueryString(), favourite);
    }
}
