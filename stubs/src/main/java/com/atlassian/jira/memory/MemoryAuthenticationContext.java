/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;

// The user logged in on the current thread.
public class MemoryAuthenticationContext implements JiraAuthenticationContext {

    private final ThreadLocal<ApplicationUser> user = new ThreadLocal<ApplicationUser>();

    public void setLoggedInUser(final ApplicationUser applicationUser) {
        user.set(applicationUser);
    }

    @Override
    public void setLoggedInUser(final User directoryUser) {
        user.set(ApplicationUsers.from(directoryUser));
    }

    @Override
    public ApplicationUser getUser() {
        return user.get();
    }

    @Override
    public User getLoggedInUser() {
        return ApplicationUsers.toDirectoryUser(user.get());
    }
}
