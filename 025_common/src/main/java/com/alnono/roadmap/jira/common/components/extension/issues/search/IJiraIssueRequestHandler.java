package com.alnono.roadmap.jira.common.components.extension.issues.search;

import com.atlassian.jira.issue.search.SearchException;
import com.alnono.roadmap.common.extensions.workitems.IIssueSearchResult;

/**
 * Produces the search result for one issue request. The search's SearchException reaches the
 * caller.
 */
public interface IJiraIssueRequestHandler {

    IIssueSearchResult getResult(IJiraIssueRequest request) throws SearchException;
}
