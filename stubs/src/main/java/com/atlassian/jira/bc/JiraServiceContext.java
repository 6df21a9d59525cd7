/*
 * Stand-in for the host's API (com.atlassian.jira.bc.JiraServiceContext), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.bc;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

public interface JiraServiceContext {

    ApplicationUser getLoggedInApplicationUser();

    ErrorCollection getErrorCollection();
}
