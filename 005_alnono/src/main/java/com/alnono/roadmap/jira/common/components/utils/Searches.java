/*
 * Runs JQL searches as the current user. The text is parsed by the SearchService and the parsed
 * query is searched with a pager filter. The one-argument form asks for all results without
 * paging.
 */
package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.web.bean.PagerFilter;

public class Searches {

    public static SearchResults findIssues(String jql) throws Exception {
        return findIssues(jql, PagerFilter.getUnlimitedFilter());
    }

    public static SearchResults findIssues(String jql, PagerFilter pagerFilter) throws Exception {
        SearchService searchService = ComponentAccessor.getComponent(SearchService.class);
        // The same directory user is passed to both parsing and searching.
        User user = JiraUserUtil.getCurrentUser().getDirectoryUser();
        SearchService.ParseResult parseResult = searchService.parseQuery(user, jql);

        return searchService.search(user, parseResult.getQuery(), pagerFilter);
    }

}
