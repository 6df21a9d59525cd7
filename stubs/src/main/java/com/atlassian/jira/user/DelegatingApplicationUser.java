/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.user;

import com.atlassian.crowd.embedded.api.User;

public class DelegatingApplicationUser implements ApplicationUser {

    private final String key;
    private final User user;

    public DelegatingApplicationUser(final String key, final User user) {
        this.key = key;
        this.user = user;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getUsername() {
        return user.getName();
    }

    @Override
    public String getName() {
        return user.getName();
    }

    @Override
    public String getEmailAddress() {
        return user.getEmailAddress();
    }

    @Override
    public String getDisplayName() {
        return user.getDisplayName();
    }

    @Override
    public User getDirectoryUser() {
        return user;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof ApplicationUser && key != null && key.equals(((ApplicationUser) o).getKey());
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public String toString() {
        return getUsername() + "(" + key + ")";
    }
}
