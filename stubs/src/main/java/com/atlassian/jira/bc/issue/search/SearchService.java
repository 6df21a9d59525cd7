/*
 * Stand-in for the host's API (com.atlassian.jira.bc.issue.search.SearchService), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.bc.issue.search;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

public interface SearchService {

    ParseResult parseQuery(User searcher, String query);

    ParseResult parseQuery(ApplicationUser searcher, String query);

    SearchResults search(User searcher, Query query, PagerFilter pager) throws SearchException;

    SearchResults search(ApplicationUser searcher, Query query, PagerFilter pager) throws SearchException;

    class ParseResult {

        private final Query query;
        private final com.atlassian.jira.util.MessageSet errors;

        public ParseResult(final Query query, final com.atlassian.jira.util.MessageSet errors) {
            this.query = query;
            this.errors = errors;
        }

        public Query getQuery() {
            return query;
        }

        public com.atlassian.jira.util.MessageSet getErrors() {
            return errors;
        }

        public boolean isValid() {
            return !errors.hasAnyErrors();
        }
    }
}
