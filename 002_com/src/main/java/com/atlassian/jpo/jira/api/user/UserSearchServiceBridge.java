package com.atlassian.jpo.jira.api.user;

import com.atlassian.jira.user.ApplicationUser;
import com.google.common.base.Optional;

import java.util.List;

/**
 * User search of the Jira version in use.
 */
public interface UserSearchServiceBridge {

    List<ApplicationUser> findUsersByName(String query, Optional<Integer> maxResults, List<String> excludes);
}
