/*
 * Stand-in for the host's API (com.atlassian.jira.bc.user.search.UserSearchService), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.bc.user.search;

import com.atlassian.jira.user.ApplicationUser;

import java.util.List;

public interface UserSearchService {

    List<ApplicationUser> findUsers(String query, UserSearchParams userSearchParams);
}
