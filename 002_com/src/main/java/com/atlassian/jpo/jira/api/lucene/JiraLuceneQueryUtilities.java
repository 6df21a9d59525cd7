package com.atlassian.jpo.jira.api.lucene;

import org.apache.lucene.search.Filter;

/**
 * Lucene helpers of the Jira version in use.
 */
public interface JiraLuceneQueryUtilities {

    Filter getProjectPermissionFilterForCurrentUser();
}
