/*
 * Runs a JQL search for a user and turns the hits into issue data, placing each issue's epic ahead
 * of it when requested, until a results limit is reached or the search runs out. getResult parses
 * the query, resolves the epic link field and, for story-point estimation, the story points field.
 * It then pages through results with a page size equal to the limit. A set of seen keys, seeded
 * with the request's excluded links, stops any issue or epic from being added twice. Failures to
 * find agile support or its story points field become flags on the result instead of failing the
 * search.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.alnono.roadmap.common.extensions.workitems.IIssueData;
import com.alnono.roadmap.common.extensions.workitems.IIssueSearchResult;
import com.alnono.roadmap.common.extensions.workitems.IssueSearchResult;
import com.alnono.roadmap.common.rest.services.IIssueRequest;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.utils.CustomFields;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class JiraIssueRequestHandler implements IJiraIssueRequestHandler {

    private final static Logger LOGGER = LoggerFactory.getLogger(JiraIssueRequestHandler.class);

    private final SearchService searchService;
    private final IssueManager issueManager;
    /**
     * May be null, in which case getResult looks the field up on every call.
     */
    private final CustomField epicLinkField;

    JiraIssueRequestHandler(SearchService searchService, IssueManager issueManager, CustomField epicLinkField) {
        this.searchService = searchService;
        this.issueManager = issueManager;
        this.epicLinkField = epicLinkField;
    }

    @Override
    public IIssueSearchResult getResult(IJiraIssueRequest request) throws SearchException {
        LOGGER.debug("get issue data for request: {}", request);

        User user = request.getUser();
        Query query = getQuery(request, user);

        String baseUrl = request.getBaseUrl();

        IIssueRequest.EstimationMethod estimationMethod = request.getEstimationMethod();

        CustomField currentEpicLinkField = (epicLinkField != null) ? epicLinkField : CustomFields.getEpicLinkField();

        CustomField storyPointField = null;
        boolean jiraAgileUnavailable = false;
        boolean storyPointsFieldUnavailable = false;
        // A missing story points field leaves storyPointField null and sets one of the two flags;
        // the search still goes ahead.
        if (estimationMethod == IIssueRequest.EstimationMethod.STORY_POINTS) {
            try {
                storyPointField = CustomFields.getStoryPointsCustomField();
            } catch (JiraAgileUnavailableException e) {
                jiraAgileUnavailable = true;
            } catch (JiraAgileCustomFieldUnavailableException e) {
                storyPointsFieldUnavailable = true;
            }
        }

        List<IIssueData> issueList = Lists.newArrayList();

        // The limit is a long; saturatedCast clamps it into int range, so 5000000000 becomes
        // 2147483647, and that value is also the page size.
        int requestSize = Ints.saturatedCast(request.getResultsLimit());
        int start = 0;

        Set<String> ignoredKeys = Sets.newHashSet(request.getExcludedLinks());
        List<Issue> issues = Lists.newArrayList();
        long totalIssueCount;
        // Example with limit 50: the first page covers hits 0 to 49. If all 50 come back and some
        // were skipped, the next page starts at 50. The loop ends when a page returns fewer hits
        // than the page size, or earlier once 50 items have been collected.
        do {
            SearchResults searchResult = searchService.search(user, query, PagerFilter.newPageAlignedFilter(start, requestSize));

            start += requestSize;
            // The total is the search's own hit count, so it includes excluded issues.
            totalIssueCount = searchResult.getTotal();
            issues = searchResult.getIssues();

            for (Issue issue : issues) {
                String key = issue.getKey();
                if (ignoredKeys.contains(key)) {
                    continue;
                }
                IssueData issueData = IssueData.createFromIssue(issue, estimationMethod, baseUrl, currentEpicLinkField, storyPointField);

                // An epic is fetched only when epic fetching is enabled, the epic has not been
                // seen yet and the user can browse it. It is placed before its child and counts
                // toward the limit, so if the epic reaches the limit, the child is left out.
                if (request.isEpicFetchEnabled() && issueData.getEpicLink().isPresent() && !ignoredKeys.contains(issueData.getEpicLink().get())
                        && canBrowse(issueData.getEpicLink().get(), user)) {
                    String epicLink = issueData.getEpicLink().get();
                    MutableIssue epicIssue = issueManager.getIssueObject(epicLink);
                    IssueData epicData = IssueData.createFromIssue(epicIssue, estimationMethod, baseUrl, currentEpicLinkField, storyPointField);

                    issueList.add(epicData);
                    if (issueList.size() == request.getResultsLimit()) {
                        IIssueSearchResult result = new IssueSearchResult(issueList, totalIssueCount, jiraAgileUnavailable, storyPointsFieldUnavailable);
                        LOGGER.debug("result of limited search: {}", result);
                        return result;
                    }
                    // Marking the epic as seen stops it from being added again for a sibling
                    // issue, or when it later appears as a hit itself.
                    ignoredKeys.add(epicData.getKey());
                }
                issueList.add(issueData);

                if (issueList.size() == request.getResultsLimit()) {
                    IIssueSearchResult result = new IssueSearchResult(issueList, totalIssueCount, jiraAgileUnavailable, storyPointsFieldUnavailable);
                    LOGGER.debug("result of limited search: {}", result);
                    return result;
                }
                // Recording the key prevents a duplicate if the same issue shows up again on a
                // later page.
                ignoredKeys.add(key);
            }
        } while (issues.size() >= requestSize);

        IIssueSearchResult result = new IssueSearchResult(issueList, totalIssueCount, jiraAgileUnavailable, storyPointsFieldUnavailable);
        LOGGER.debug("result of completed search: {}", result);

        return result;
    }

    /**
     * Rejects JQL that does not parse by throwing an IllegalArgumentException that lists the
     * parser's error messages, instead of searching.
     */
    private Query getQuery(IJiraIssueRequest request, User user) {
        SearchService.ParseResult parseResult = searchService.parseQuery(user, request.getQuery());
        if (!parseResult.isValid()) {
            throw new IllegalArgumentException("Invalid JQL query: " + parseResult.getErrors().getErrorMessages());
        }
        Query query = parseResult.getQuery();
        return query;
    }

    /**
     * An epic key that no longer resolves to an issue counts as not browsable, so the epic is
     * skipped rather than loaded.
     */
    private boolean canBrowse(String issueKey, User user) {
        MutableIssue issue = issueManager.getIssueObject(issueKey);
        return issue != null && ComponentAccessor.getPermissionManager().hasPermission(Permissions.BROWSE, issue, user);
    }

    /**
     * Wires the handler from Jira's component accessor; passing null for the epic link field
     * defers its lookup to each getResult call.
     */
    static final IJiraIssueRequestHandler createInstance() {
        SearchService searchService = (SearchService) ComponentAccessor.getComponent(SearchService.class);
        IssueManager issueMgr = ComponentAccessor.getIssueManager();
        IJiraIssueRequestHandler instance = new JiraIssueRequestHandler(searchService, issueMgr, null);
        return instance;
    }
}
