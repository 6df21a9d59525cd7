/*
 * Stand-in for the host's API (com.atlassian.jira.bc.user.search.UserSearchParams), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.bc.user.search;

import com.atlassian.crowd.embedded.api.User;
import com.google.common.base.Predicate;

public final class UserSearchParams {

    private final boolean allowEmptyQuery;
    private final Integer maxResults;
    private final Predicate<User> userFilter;

    private UserSearchParams(final boolean allowEmptyQuery, final Integer maxResults, final Predicate<User> userFilter) {
        this.allowEmptyQuery = allowEmptyQuery;
        this.maxResults = maxResults;
        this.userFilter = userFilter;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean allowEmptyQuery() {
        return allowEmptyQuery;
    }

    public Integer getMaxResults() {
        return maxResults;
    }

    public Predicate<User> getUserFilter() {
        return userFilter;
    }

    public static class Builder {

        private boolean allowEmptyQuery;
        private Integer maxResults;
        private Predicate<User> userFilter;

        public Builder allowEmptyQuery(final boolean allowEmptyQuery) {
            this.allowEmptyQuery = allowEmptyQuery;
            return this;
        }

        public Builder maxResults(final Integer maxResults) {
            this.maxResults = maxResults;
            return this;
        }

        public Builder filter(final Predicate<User> userFilter) {
            this.userFilter = userFilter;
            return this;
        }

        public UserSearchParams build() {
            return new UserSearchParams(allowEmptyQuery, maxResults, userFilter);
        }
    }
}
