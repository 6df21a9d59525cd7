/*
 * Turns a request's query into a capped list of issue data. When epic fetching is on, each issue's
 * epic is added just before the issue. getResult parses the query and resolves the epic link and
 * story points fields. It then pages through the search results, skips excluded and already added
 * keys, and returns as soon as the list reaches the results limit. The result also carries the
 * search total and two flags that tell whether the agile add-on or its story points field was
 * missing. createInstance wires in the platform search and issue services and leaves the epic link
 * field to be looked up on each call.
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
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.utils.JiraAgile;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class JiraIssueRequestHandler implements IJiraIssueRequestHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraIssueRequestHandler.class);

    private final SearchService searchService;
    private final IssueManager issueManager;
    /**
     * Fixed epic link field; when it is null, getResult falls back to
     * CustomFields.tryGetEpicLinkField on every call.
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

        CustomField currentEpicLinkField = (epicLinkField != null) ? epicLinkField : CustomFields.tryGetEpicLinkField();

        // Story points are only resolved for the story points estimation method; for any other
        // method the field stays null and both flags stay false, so the result reports no agile
        // problem.
        CustomField storyPointField = null;
        boolean jiraAgileUnavailable = false;
        boolean storyPointsFieldUnavailable = false;

        if (estimationMethod == IIssueRequest.EstimationMethod.STORY_POINTS) {

            if (JiraAgile.isAvailable()) {

                try {
                    storyPointField = CustomFields.getStoryPointsCustomField();
                } catch (JiraAgileUnavailableException ex) {
                    jiraAgileUnavailable = true;
                } catch (JiraAgileCustomFieldUnavailableException ex) {
                    storyPointsFieldUnavailable = true;
                }

            } else {
                jiraAgileUnavailable = true;
            }
        }

        List<IIssueData> issueList = Lists.newArrayList();
        // saturatedCast clamps a limit above the int range to Integer.MAX_VALUE; the same value
        // serves as both the page size and the result cap.
        int requestSize = Ints.saturatedCast(request.getResultsLimit());
        int start = 0;
        // Starts from the caller's excluded keys and grows with every issue and epic added, so
        // each key is emitted at most once. An epic added for one story is skipped when the search
        // later returns it, and two stories of the same epic add it only once.
        Set<String> ignoredKeys = Sets.newHashSet(request.getExcludedLinks());
        List<Issue> issues = Lists.newArrayList();

        long totalIssueCount;

        // A full page means more hits may follow, so the loop asks for the next page, requestSize
        // further on; a short or empty page ends the loop.
        do {
            SearchResults searchResult = searchService.search(user, query, PagerFilter.newPageAlignedFilter(start, requestSize));

            start += requestSize;
            // This is the search's own hit count, not the size of the returned list, which
            // exclusions and added epics make differ.
            totalIssueCount = searchResult.getTotal();
            issues = searchResult.getIssues();

            for (Issue i : issues) {
                String key = i.getKey();

                if (ignoredKeys.contains(key)) {
                    continue;
                }

                IssueData issueData = IssueData.createFromIssue(i, estimationMethod, baseUrl, currentEpicLinkField, storyPointField);

                // The epic is only added if it is not excluded or already emitted and the user can
                // browse it; canBrowse also returns false when the epic key no longer resolves to
                // an issue.
                if (request.isEpicFetchEnabled() && issueData.getEpicLink().isPresent() && !ignoredKeys.contains(issueData.getEpicLink().get())
                        && canBrowse(issueData.getEpicLink().get(), user)) {
                    String epicLink = issueData.getEpicLink().get();
                    MutableIssue epicIssue = issueManager.getIssueObject(epicLink);

                    IssueData epicData = IssueData.createFromIssue(epicIssue, estimationMethod, baseUrl, currentEpicLinkField, storyPointField);
                    // The epic goes in ahead of its story. With a limit of 3, story A of epic E
                    // gives [E, A]; a later story B of E skips E and gives [E, A, B], and the
                    // method returns.
                    issueList.add(epicData);

                    // If the epic fills the last slot, the method returns without the story that
                    // pulled the epic in.
                    if (issueList.size() == request.getResultsLimit()) {
                        IIssueSearchResult result = new IssueSearchResult(issueList, totalIssueCount, jiraAgileUnavailable, storyPointsFieldUnavailable);

                        LOGGER.debug("result of limited search: {}", result);

                        return result;
                    }

                    ignoredKeys.add(epicData.getKey());
                }

                issueList.add(issueData);

                if (issueList.size() == request.getResultsLimit()) {
                    IIssueSearchResult result = new IssueSearchResult(issueList, totalIssueCount, jiraAgileUnavailable, storyPointsFieldUnavailable);

                    LOGGER.debug("result of limited search: {}", result);

                    return result;
                }

                ignoredKeys.add(key);

            }

        } while (issues.size() >= requestSize);

        IIssueSearchResult result = new IssueSearchResult(issueList, totalIssueCount, jiraAgileUnavailable, storyPointsFieldUnavailable);

        LOGGER.debug("result of completed search: {}", result);

        return result;
    }

    private Query getQuery(IJiraIssueRequest request, User user) {
        // An invalid query raises IllegalArgumentException carrying the parser's errors, before
        // any search runs.
        SearchService.ParseResult parseResult = searchService.parseQuery(user, request.getQuery());
        if (!parseResult.isValid()) {
            throw new IllegalArgumentException("invalid query: " + parseResult.getErrors());
        }
        Query query = parseResult.getQuery();
        return query;
    }

    private boolean canBrowse(String issueKey, User user) {
        MutableIssue issue = issueManager.getIssueObject(issueKey);
        return issue != null && ComponentAccessor.getPermissionManager().hasPermission(Permissions.BROWSE, issue, user);
    }

    final static IJiraIssueRequestHandler createInstance() {
        SearchService searchService = (SearchService) ComponentAccessor.getComponent(SearchService.class);
        IssueManager issueMgr = ComponentAccessor.getIssueManager();
        // Passing null for the epic link field makes getResult resolve it through CustomFields on
        // each request.
        IJiraIssueRequestHandler instance = new JiraIssueRequestHandler(searchService, issueMgr, null);

        return instance;
    }

}
