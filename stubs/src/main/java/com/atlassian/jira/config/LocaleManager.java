/*
 * Stand-in for the host's API (com.atlassian.jira.config.LocaleManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.config;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Locale;

public interface LocaleManager {

    Locale getLocaleFor(ApplicationUser user);

    Locale getLocaleFor(User user);
}
