/*
 * Stand-in for the host's API (com.atlassian.jira.user.ApplicationUser), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.user;

import com.atlassian.crowd.embedded.api.User;

public interface ApplicationUser {

    String getKey();

    String getUsername();

    String getName();

    String getEmailAddress();

    String getDisplayName();

    /** The directory user behind this user (the older host API's user type). */
    User getDirectoryUser();
}
