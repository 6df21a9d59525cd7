/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.sharing.search.SharedEntitySearchParameters;
import com.atlassian.jira.sharing.search.SharedEntitySearchResult;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.query.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// The saved filters, in the order they were saved, and each user's favourites among them.
public class MemorySearchRequestService implements SearchRequestService {

    private final Map<Long, SearchRequest> filters = new LinkedHashMap<Long, SearchRequest>();
    private final Map<String, List<Long>> favouriteIds = new LinkedHashMap<String, List<Long>>();

    public synchronized void addFilter(final SearchRequest filter) {
        filters.put(filter.getId(), filter);
    }

    /** Saves a filter as a user does, under the next free id from 10000 on. */
    public synchronized SearchRequest addFilter(final String name, final Query query) {
        long next = 10000;
        while (filters.containsKey(next)) {
            next++;
        }
        final Long id = next;
        final SearchRequest filter = new SearchRequest() {
            @Override
            public Long getId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public Query getQuery() {
                return query;
            }
        };
        addFilter(filter);
        return filter;
    }

    /** The saved filter of the given id or name (ignoring case), or null. */
    public synchronized SearchRequest findFilter(final String idOrName) {
        for (SearchRequest filter : filters.values()) {
            if (String.valueOf(filter.getId()).equals(idOrName) || idOrName.equalsIgnoreCase(filter.getName())) {
                return filter;
            }
        }
        return null;
    }

    public synchronized void addFavourite(final ApplicationUser user, final Long filterId) {
        List<Long> ids = favouriteIds.get(user.getKey());
        if (ids == null) {
            ids = new ArrayList<Long>();
            favouriteIds.put(user.getKey(), ids);
        }
        ids.add(filterId);
    }

    @Override
    public Collection<SearchRequest> getFavouriteFilters(final User user) {
        return getFavouriteFilters(ApplicationUsers.from(user));
    }

    @Override
    public synchronized Collection<SearchRequest> getFavouriteFilters(final ApplicationUser user) {
        final List<SearchRequest> favourites = new ArrayList<SearchRequest>();
        if (user == null || !favouriteIds.containsKey(user.getKey())) {
            return favourites;
        }
        for (Long id : favouriteIds.get(user.getKey())) {
            if (filters.containsKey(id)) {
                favourites.add(filters.get(id));
            }
        }
        return favourites;
    }

    @Override
    public synchronized SearchRequest getFilter(final JiraServiceContext serviceContext, final Long filterId) {
        return filters.get(filterId);
    }

    /**
     * Filters whose name matches: EXACT compares the whole name, the other modes look for the text in the
     * name; both ignore case, and no name matches every filter. Pages are pageWidth long, pagePosition
     * counts them from 0.
     */
    @Override
    public synchronized SharedEntitySearchResult<SearchRequest> search(final JiraServiceContext serviceContext,
            final SharedEntitySearchParameters searchParameters, final int pagePosition, final int pageWidth) {
        final List<SearchRequest> matches = new ArrayList<SearchRequest>();
        final String name = searchParameters.getName();
        for (SearchRequest filter : filters.values()) {
            if (name == null || matches(filter.getName(), name, searchParameters.getTextSearchMode())) {
                matches.add(filter);
            }
        }
        final long start = Math.min((long) pagePosition * pageWidth, matches.size());
        final long end = Math.min(start + pageWidth, matches.size());
        return new SharedEntitySearchResult<SearchRequest>(new ArrayList<SearchRequest>(matches.subList((int) start, (int) end)),
                end < matches.size(), matches.size());
    }

    private static boolean matches(final String filterName, final String name, final SharedEntitySearchParameters.TextSearchMode mode) {
        if (filterName == null) {
            return false;
        }
        if (mode == SharedEntitySearchParameters.TextSearchMode.EXACT) {
            return filterName.equalsIgnoreCase(name);
        }
        return filterName.toLowerCase().contains(name.toLowerCase());
    }
}
