/*
 * Wraps SearchRequestService to fetch saved Jira filters on behalf of the current user: by id, the
 * user's favourites, or a name search. It also offers static helpers for filter names: a
 * case-insensitive regex that matches any of several fragments, a wildcard-suffixed search string,
 * and a check that a query has a query string. The service is the only state, and it is given at
 * construction.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.sharing.search.SharedEntitySearchParameters;
import com.atlassian.jira.sharing.search.SharedEntitySearchParametersBuilder;
import com.atlassian.jira.sharing.search.SharedEntitySearchResult;
import com.atlassian.query.Query;
import com.google.common.collect.Lists;
import com.alnono.roadmap.jira.common.components.utils.JiraUserUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JiraIssueFilterUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraIssueFilterUtil.class);
    private final SearchRequestService searchRequestService;

    public JiraIssueFilterUtil(SearchRequestService searchRequestService) {
        this.searchRequestService = searchRequestService;
    }

    public SearchRequest getFilter(Long filterId) {
        // Each call builds a fresh service context for whoever is the current user at that moment,
        // so results follow that user's permissions.
        JiraServiceContext context = new JiraServiceContextImpl(JiraUserUtil.getCurrentUser());

        return searchRequestService.getFilter(context, filterId);
    }

    public Collection<SearchRequest> getFavouriteFilters() {
        return searchRequestService.getFavouriteFilters(JiraUserUtil.getCurrentUser());
    }

    public Collection<SearchRequest> getFilters(String queryString) {
        JiraServiceContext context = new JiraServiceContextImpl(JiraUserUtil.getCurrentUser());

        try {
            SharedEntitySearchResult<SearchRequest> result =
                    searchRequestService.search(context, buildSearchParameters(queryString), 0, Integer.MAX_VALUE);

            return result.getResults();
        } catch (Exception e) {
            // Any failure, parse errors included, is logged and turned into an empty list instead
            // of propagating.
            LOGGER.error("Cannot parse filter string.", e);
        }

        return Collections.emptyList();
    }

    private static SharedEntitySearchParameters buildSearchParameters(String queryString) {
        SharedEntitySearchParametersBuilder builder =
                new SharedEntitySearchParametersBuilder();

        // A null query sets no name criterion, so the search is not narrowed by name.
        if (queryString != null) {
            builder.setName(queryString);
        }

        return builder.toSearchParameters();
    }

    /**
     * At least one fragment is needed: with none the string stays empty and the substring call
     * below throws.
     */
    public static Pattern buildFilterNameRegEx(String... nameFragments) {
        String orConditionedNameFragments = "";
        for (String fragment : nameFragments) {
            // ensure that all fragments are seen as plain text, and not regex so that
            // symbols like "(" or ")" do not blow up the whole regex.
            orConditionedNameFragments += Pattern.quote(fragment) + "|";
        }
        // The trailing "|" is cut before wrapping. For example, fragments "a(b" and "c" give
        // .*(\Qa(b\E|\Qc\E).*, which matches any name containing either fragment.
        orConditionedNameFragments = ".*(" + orConditionedNameFragments.substring(0, orConditionedNameFragments.length() - 1) + ").*";
        return Pattern.compile(orConditionedNameFragments, Pattern.CASE_INSENSITIVE);
    }

    public static String addWildcards(String nameFragments) {
        if (nameFragments == null) {
            return null;
        }

        String retVal = "";
        // Splitting is on single spaces. For example, "road map" becomes "road* map*", while two
        // spaces in a row produce an empty token and a lone "*".
        List<String> tokens = Lists.newArrayList(nameFragments.split(" "));
        for (String fragment : tokens) {
            retVal += fragment + "* ";
        }
        return retVal.trim();
    }

    public static boolean isQueryValid(Query query) {
        // A query is valid only if both the query and its query string are non-null.
        return query != null && query.getQueryString() != null;
    }

}
