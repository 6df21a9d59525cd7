/*
 * Package-private contract that turns a Jira issue request into a search result and lets Jira
 * search failures propagate to the caller.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.jira.issue.search.SearchException;
import com.alnono.roadmap.common.extensions.workitems.IIssueSearchResult;

interface IJiraIssueRequestHandler {

    IIssueSearchResult getResult(IJiraIssueRequest request) throws SearchException;
}
