/*
 * Stand-in for the host's API (com.atlassian.jira.issue.search.parameters.lucene.PermissionsFilterGenerator), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.search.parameters.lucene;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.user.ApplicationUser;

import org.apache.lucene.search.Query;

public interface PermissionsFilterGenerator {

    Query getQuery(User searcher);

    Query getQuery(ApplicationUser searcher);
}
