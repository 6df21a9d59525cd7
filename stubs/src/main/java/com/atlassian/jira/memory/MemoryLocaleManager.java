/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

// Each user's chosen locale; users who chose none (and anonymous callers) get the instance's default.
public class MemoryLocaleManager implements LocaleManager {

    private final ConcurrentMap<String, Locale> userLocales = new ConcurrentHashMap<String, Locale>();
    private volatile Locale defaultLocale = Locale.getDefault();

    public void setDefaultLocale(final Locale defaultLocale) {
        this.defaultLocale = defaultLocale;
    }

    public void setLocale(final ApplicationUser user, final Locale locale) {
        userLocales.put(user.getKey(), locale);
    }

    @Override
    public Locale getLocaleFor(final ApplicationUser user) {
        final Locale locale = user == null ? null : userLocales.get(user.getKey());
        return locale == null ? defaultLocale : locale;
    }

    @Override
    public Locale getLocaleFor(final User user) {
        return getLocaleFor(ApplicationUsers.from(user));
    }
}
