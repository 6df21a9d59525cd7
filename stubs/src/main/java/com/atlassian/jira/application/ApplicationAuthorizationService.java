/*
 * Stand-in for the host's API (com.atlassian.jira.application.ApplicationAuthorizationService), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.application;

import com.atlassian.application.api.ApplicationKey;
import com.atlassian.jira.user.ApplicationUser;

public interface ApplicationAuthorizationService {

    boolean rolesEnabled();

    boolean canUseApplication(ApplicationUser user, ApplicationKey key);
}
