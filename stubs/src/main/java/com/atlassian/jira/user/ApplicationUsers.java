/*
 * Stand-in for the host's API (com.atlassian.jira.user.ApplicationUsers), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.user;

import com.atlassian.crowd.embedded.api.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ApplicationUsers {

    private ApplicationUsers() {
    }

    /** Wraps a directory user; the user key is the lower-cased user name, as the host does by default. */
    public static ApplicationUser from(final User user) {
        if (user == null) {
            return null;
        }
        if (user instanceof ApplicationUser) {
            return (ApplicationUser) user;
        }
        return new DelegatingApplicationUser(user.getName() == null ? null : user.getName().toLowerCase(), user);
    }

    public static List<ApplicationUser> from(final Collection<User> users) {
        final List<ApplicationUser> retVal = new ArrayList<ApplicationUser>();
        for (User user : users) {
            retVal.add(from(user));
        }
        return retVal;
    }

    public static User toDirectoryUser(final ApplicationUser user) {
        return user == null ? null : user.getDirectoryUser();
    }
}
