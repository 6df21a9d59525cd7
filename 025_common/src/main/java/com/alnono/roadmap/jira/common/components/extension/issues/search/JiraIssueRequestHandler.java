package com.alnono.roadmap.jira.common.components.extension.issues.search;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.alnono.roadmap.common.extensions.info.InfoExtension;
import com.alnono.roadmap.common.extensions.workitems.IIssueData;
import com.alnono.roadmap.common.extensions.workitems.IssueSearchResult;
import com.alnono.roadmap.common.extensions.workitems.IIssueSearchResult;
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.utils.JiraAgile;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pages through the JQL results for a request, skipping excluded keys, optionally putting each
 * issue's epic just before it, and stopping once the results limit is reached.
 */
public class JiraIssueRequestHandler implements IJiraIssueRequestHandler
{

	private static final Logger LOGGER = LoggerFactory.getLogger(JiraIssueRequestHandler.class);

	private final SearchService searchService;

	private final IssueManager issueManager;

	private final InfoExtension jiraInfo;

	private final CustomField epicLinkField;

	JiraIssueRequestHandler(SearchService searchService, IssueManager issueManager, InfoExtension jiraInfo,
			CustomField epicLinkField) {
		this.searchService = searchService;
		this.issueManager = issueManager;
		this.jiraInfo = jiraInfo;
		this.epicLinkField = epicLinkField;
	}

	@Override
	public IIssueSearchResult getResult(IJiraIssueRequest request) throws SearchException
	{
		LOGGER.debug("get issue data for request: {}", request);

		User user = request.getUser();
		Query query = getQuery(request, user);
		String baseUrl = request.getBaseUrl();
		IIssueRequest.EstimationMethod estimationMethod = request.getEstimationMethod();
		// A field given at construction wins; when it is null, as createInstance passes, the field
		// is looked up again on every call.
		CustomField currentEpicLinkField = epicLinkField == null ? CustomFields.tryGetEpicLinkField() : epicLinkField;
		boolean jiraAgileUnavailable = false;
		boolean jiraStoryPointFieldUnavailable = false;
		CustomField currentJiraAgileStoryPointsField = null;

		// The story points field is only resolved for STORY_POINTS; for other methods it stays
		// null and both unavailable flags stay false.
		if(estimationMethod == IIssueRequest.EstimationMethod.STORY_POINTS)
		{
			if(JiraAgile.isAvailable())
			{
				try
				{
					currentJiraAgileStoryPointsField = CustomFields.getStoryPointsCustomField();
				}
				catch (JiraAgileUnavailableException e)
				{
					jiraAgileUnavailable = true;
				}
				catch (JiraAgileCustomFieldUnavailableException e)
				{
					jiraStoryPointFieldUnavailable = true;
				}
			}
			else
			{
				jiraAgileUnavailable = true;
			}
		}

		List<IIssueData> issueList = Lists.newArrayList();
		// Clamps the limit to int range for paging, e.g. a limit of 5000000000 becomes
		// Integer.MAX_VALUE.
		int requestSize = Ints.saturatedCast(request.getResultsLimit());
		List<Issue> issues;
		int start = 0;
		long totalIssueCount;
		// Starts with the excluded links and grows with every key added, so an issue or epic
		// appears at most once, even if it is the epic of several issues or comes back on a later
		// page.
		Set<String> ignoredKeys = Sets.newHashSet(request.getExcludedLinks());

		do
		{
			// retrieve the next page of issues that match the query
			SearchResults searchResult = searchService.search(user, query,
					PagerFilter.newPageAlignedFilter(start, requestSize));
			// Each page starts where the last one ended, e.g. a limit of 50 searches from 0, 50,
			// 100.
			start += requestSize;
			totalIssueCount = searchResult.getTotal();
			issues = searchResult.getIssues();

			for (Issue issue : issues)
			{
				String key = issue.getKey();
				if (!ignoredKeys.contains(key))
				{
					IssueData issueData = IssueData.createFromIssue(issue, estimationMethod, baseUrl, currentEpicLinkField,
							currentJiraAgileStoryPointsField, jiraInfo);
					// First always add potential parents of the current issue first
					if (request.isEpicFetchEnabled() && issueData.getEpicLink().isPresent()
							&& !ignoredKeys.contains(issueData.getEpicLink().get())
							&& canBrowse(user, issueData.getEpicLink().get()))
					{
						String epicLink = issueData.getEpicLink().get();
						// The epic is loaded by key from the epic link, not taken from the search
						// results, so it can be added even when it does not match the query.
						MutableIssue epicIssue = issueManager.getIssueObject(epicLink);

						IssueData epicData = IssueData.createFromIssue(epicIssue, estimationMethod, baseUrl,
								currentEpicLinkField, currentJiraAgileStoryPointsField, jiraInfo);
						// The epic counts toward the limit, so a result can hold fewer matching
						// issues than the limit.
						issueList.add(epicData);

						// if the max number of issues has been hit, exit out of loops
						if (issueList.size() == request.getResultsLimit())
						{
							// Returns as soon as the limit is reached, even in the middle of a
							// page; the total is the search total, not the list size.
							IIssueSearchResult result = new IssueSearchResult(issueList, totalIssueCount, jiraAgileUnavailable, jiraStoryPointFieldUnavailable);
							LOGGER.debug("result of limited search: {}", result);
							return result;
						}

						// mark ignored to not throw them in for the second time
						ignoredKeys.add(epicData.getKey());
					}

					// Then always add the current issue
					issueList.add(issueData);

					// if the max number of issues has been hit, exit out of loops
					if (issueList.size() == request.getResultsLimit())
					{
						IIssueSearchResult result = new IssueSearchResult(issueList, totalIssueCount, jiraAgileUnavailable, jiraStoryPointFieldUnavailable);
						LOGGER.debug("result of limited search: {}", result);
						return result;
					}

					// mark ignored to not throw them in for the second time
					ignoredKeys.add(key);
				}
			}
		}
		// if we got a full page this time around, and the max issue limit has not been reached, redo search
		while (issues.size() >= requestSize);

		// Reached once a page comes back shorter than the page size; a page of exactly that size
		// leads to one more search.
		IIssueSearchResult result = new IssueSearchResult(issueList, totalIssueCount, jiraAgileUnavailable, jiraStoryPointFieldUnavailable);
		LOGGER.debug("result of completed search: {}", result);

		return result;
	}

	/**
	 * Parses the request's JQL for the user and returns the parsed query, or throws if the JQL is invalid.
	 */
	private Query getQuery(IJiraIssueRequest request, User user)
	{
		// parse the JQL into a query. The ParseResult contains all kinds of cues on where errors were located.
		SearchService.ParseResult parseResult = searchService.parseQuery(user, request.getQuery());
		if (parseResult.getErrors() != null && !parseResult.isValid())
		{
			throw new IllegalArgumentException("Invalid JQL query: " + parseResult.getErrors().getErrorMessages());
		}

		// return the query object that was parsed
		Query query = parseResult.getQuery();
		return query;
	}

	/**
	 * Tells whether the user can see the issue with the given key.
	 */
	private boolean canBrowse(User user, String issueKey) throws SearchException
	{
		Query keyQuery = searchService.parseQuery(user, "key = \"" + issueKey + "\"").getQuery();
		return searchService.search(user, keyQuery, PagerFilter.newPageAlignedFilter(0, 1)).getTotal() > 0;
	}

	/**
	 * Passes no epic link field, so each search resolves it itself.
	 */
	public static final IJiraIssueRequestHandler createInstance(
			SearchService searchService,
			IssueManager issueManager,
			InfoExtension jiraInfo
	)
	{
		IJiraIssueRequestHandler instance = new JiraIssueRequestHandler(searchService, issueManager, jiraInfo, null);
		return instance;
	}

}
