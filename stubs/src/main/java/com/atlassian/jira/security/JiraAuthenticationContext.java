/*
 * Stand-in for the host's API (com.atlassian.jira.security.JiraAuthenticationContext), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.security;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.user.ApplicationUser;

public interface JiraAuthenticationContext {

    ApplicationUser getUser();

    User getLoggedInUser();

    void setLoggedInUser(User user);
}
