/*
 * Stand-in for the host's API (com.atlassian.jira.bc.filter.SearchRequestService), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.bc.filter;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.sharing.search.SharedEntitySearchParameters;
import com.atlassian.jira.sharing.search.SharedEntitySearchResult;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public interface SearchRequestService {

    Collection<SearchRequest> getFavouriteFilters(User user);

    Collection<SearchRequest> getFavouriteFilters(ApplicationUser user);

    SearchRequest getFilter(JiraServiceContext serviceContext, Long filterId);

    SharedEntitySearchResult<SearchRequest> search(JiraServiceContext serviceContext, SharedEntitySearchParameters searchParameters, int pagePosition, int pageWidth);
}
