/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Issue search over the issues in memory, with a small part of the query language: clauses
 * "field = value" and "field in (value, ...)" joined by AND, an optional ORDER BY (results keep the
 * order the issues were created in), on the fields key (issuekey), project (key or id), issuetype
 * (id or name), cf[id] and filter (id or name of a saved filter: the issues its query finds). Anything
 * else is a parse error. A search finds only issues the searcher may browse.
 */
public class MemorySearchService implements SearchService {

    static final int BROWSE = 10;
    private static final Pattern CUSTOM_FIELD = Pattern.compile("cf\\[(\\d+)\\]");
    private static final Pattern TOKEN = Pattern.compile("\\s*(\"[^\"]*\"|'[^']*'|[(),=]|[^\\s(),=]+)");

    private final MemoryIssueManager issueManager;
    private final PermissionManager permissionManager;
    private final MemorySearchRequestService searchRequestService;

    public MemorySearchService(final MemoryIssueManager issueManager, final PermissionManager permissionManager,
            final MemorySearchRequestService searchRequestService) {
        this.issueManager = issueManager;
        this.permissionManager = permissionManager;
        this.searchRequestService = searchRequestService;
    }

    @Override
    public ParseResult parseQuery(final User searcher, final String query) {
        return parseQuery(ApplicationUsers.from(searcher), query);
    }

    @Override
    public ParseResult parseQuery(final ApplicationUser searcher, final String query) {
        // The searcher is ignored, so every known field parses for anyone, whereas Jira reports a
        // field the searcher may not view.
        final Set<String> errors = new LinkedHashSet<String>();
        final List<Clause> clauses = new ArrayList<Clause>();
        final List<String> tokens = tokens(query == null ? "" : query);
        int i = 0;
        while (i < tokens.size() && !"order".equalsIgnoreCase(tokens.get(i)) && errors.isEmpty()) {
            if (!clauses.isEmpty()) {
                if (!"and".equalsIgnoreCase(tokens.get(i))) {
                    errors.add("Expecting AND or ORDER BY but got '" + tokens.get(i) + "'.");
                    break;
                }
                i++;
            }
            if (i + 2 >= tokens.size()) {
                errors.add("The query is incomplete.");
                break;
            }
            final Clause clause = new Clause(tokens.get(i).toLowerCase());
            if (!clause.isKnownField()) {
                errors.add("Field '" + tokens.get(i) + "' does not exist or you do not have permission to view it.");
                break;
            }
            final String operator = tokens.get(i + 1);
            if ("=".equals(operator)) {
                clause.values.add(unquote(tokens.get(i + 2)));
                i += 3;
            } else if ("in".equalsIgnoreCase(operator) && "(".equals(tokens.get(i + 2))) {
                i += 3;
                while (i < tokens.size() && !")".equals(tokens.get(i))) {
                    if (!",".equals(tokens.get(i))) {
                        clause.values.add(unquote(tokens.get(i)));
                    }
                    i++;
                }
                if (i >= tokens.size()) {
                    errors.add("Expecting ')' to close the IN list.");
                }
                i++;
            } else {
                errors.add("Unsupported operator '" + operator + "' for field '" + tokens.get(i) + "'.");
            }
            clauses.add(clause);
        }
        return new ParseResult(new ParsedQuery(query, clauses), messages(errors));
    }

    @Override
    public SearchResults search(final User searcher, final Query query, final PagerFilter pager) throws SearchException {
        return search(ApplicationUsers.from(searcher), query, pager);
    }

    @Override
    public SearchResults search(final ApplicationUser searcher, final Query query, final PagerFilter pager) throws SearchException {
        // Only a query made by this class's parseQuery is searched, whereas Jira searches any
        // Query, including one built with its query builder.
        if (!(query instanceof ParsedQuery)) {
            throw new SearchException("The query was not made by this search service: " + query);
        }
        final List<Issue> matches = new ArrayList<Issue>();
        for (MemoryIssue issue : issueManager.getIssues()) {
            if (((ParsedQuery) query).matches(issue) && permissionManager.hasPermission(BROWSE, issue, searcher)) {
                matches.add(issue);
            }
        }
        final int start = Math.min(pager.getStart(), matches.size());
        final int end = pager.getMax() < 0 ? matches.size() : (int) Math.min((long) start + pager.getMax(), matches.size());
        final List<Issue> page = new ArrayList<Issue>(matches.subList(start, end));
        return new SearchResults() {
            @Override
            public List<Issue> getIssues() {
                return page;
            }

            @Override
            public int getTotal() {
                return matches.size();
            }
        };
    }

    private static List<String> tokens(final String query) {
        final List<String> tokens = new ArrayList<String>();
        final Matcher matcher = TOKEN.matcher(query);
        while (matcher.lookingAt()) {
            tokens.add(matcher.group(1));
            matcher.region(matcher.end(), query.length());
        }
        return tokens;
    }

    private static String unquote(final String token) {
        if (token.length() >= 2 && (token.startsWith("\"") || token.startsWith("'"))) {
            return token.substring(1, token.length() - 1);
        }
        return token;
    }

    private static MessageSet messages(final Set<String> errors) {
        return new MessageSet() {
            @Override
            public boolean hasAnyErrors() {
                return !errors.isEmpty();
            }

            @Override
            public Set<String> getErrorMessages() {
                return Collections.unmodifiableSet(errors);
            }
        };
    }

    private final class Clause {

        private final String field;
        private final List<String> values = new ArrayList<String>();

        Clause(final String field) {
            this.field = field;
        }

        boolean isKnownField() {
            return "key".equals(field) || "issuekey".equals(field) || "project".equals(field) || "issuetype".equals(field)
                    || "filter".equals(field) || CUSTOM_FIELD.matcher(field).matches();
        }

        boolean matches(final MemoryIssue issue) {
            for (String value : values) {
                if (matches(issue, value)) {
                    return true;
                }
            }
            return false;
        }

        private boolean matches(final MemoryIssue issue, final String value) {
            if ("key".equals(field) || "issuekey".equals(field)) {
                return value.equalsIgnoreCase(issue.getKey());
            }
            if ("project".equals(field)) {
                return issue.getProjectObject() != null && (value.equalsIgnoreCase(issue.getProjectObject().getKey())
                        || value.equals(String.valueOf(issue.getProjectId())));
            }
            if ("issuetype".equals(field)) {
                return issue.getIssueTypeObject() != null && (value.equals(issue.getIssueTypeObject().getId())
                        || value.equalsIgnoreCase(issue.getIssueTypeObject().getName()));
            }
            if ("filter".equals(field)) {
                // Any saved filter is found by id or name, whatever its sharing, and its query is
                // parsed again with no searcher, whereas Jira only lets a searcher use filters
                // they may see.
                final SearchRequest filter = searchRequestService.findFilter(value);
                return filter != null && ((ParsedQuery) parseQuery((ApplicationUser) null, filter.getQuery().getQueryString()).getQuery())
                        .matches(issue);
            }
            final Matcher customField = CUSTOM_FIELD.matcher(field);
            customField.matches();
            // Every custom field matches on the text of its value, or on the key when the value is
            // an issue, ignoring case, whereas Jira compares values according to the field's type.
            final Object fieldValue = issue.getCustomFieldValue("customfield_" + customField.group(1));
            final String text = fieldValue instanceof Issue ? ((Issue) fieldValue).getKey() : fieldValue == null ? null : fieldValue.toString();
            return value.equalsIgnoreCase(text);
        }
    }

    private static final class ParsedQuery implements Query {

        private final String queryString;
        private final List<Clause> clauses;

        ParsedQuery(final String queryString, final List<Clause> clauses) {
            this.queryString = queryString;
            this.clauses = clauses;
        }

        boolean matches(final MemoryIssue issue) {
            for (Clause clause : clauses) {
                if (!clause.matches(issue)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String getQueryString() {
            return queryString;
        }

        @Override
        public String toString() {
            return queryString;
        }
    }
}
