/*
 * Looks up the Jira user who is logged in, either from a given authentication context or from the
 * one ComponentAccessor returns. registerUser puts that user in a ThreadLocalStore under a fixed
 * key. The getters return either the ApplicationUser or the directory User behind it, and give
 * null when nobody is logged in.
 */
package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.alnono.roadmap.common.context.ThreadLocalStore;

/**
 * Provides util methods to access a user within the Jira context.
 */
public class JiraUserUtil {

    /**
     * Store key that registerUser writes the ApplicationUser under.
     */
    private static String KEY_USER = "currentJiraUser";

    public static void registerUser(JiraAuthenticationContext authenticationContext, ThreadLocalStore store) {
        ApplicationUser currentUser = getCurrentApplicationUser(authenticationContext);
        // When nobody is logged in, nothing is written, so the store keeps whatever it held for
        // this key before.
        if (currentUser != null) {
            store.put(KEY_USER, currentUser);
        }
    }

    public static ApplicationUser getCurrentApplicationUser(JiraAuthenticationContext authenticationContext) {
        return authenticationContext.getUser();
    }

    /**
     * The user logged in to the host's own authentication context; null when nobody is logged in.
     */
    public static ApplicationUser getCurrentUser() {
        return getCurrentApplicationUser(ComponentAccessor.getJiraAuthenticationContext());
    }

    public static User getCurrentUser(JiraAuthenticationContext authenticationContext) {
        ApplicationUser applicationUser = getCurrentApplicationUser(authenticationContext);
        if (applicationUser != null) {
            // Unwraps the ApplicationUser into its directory User.
            return applicationUser.getDirectoryUser();
        }

        return null;
    }

}
