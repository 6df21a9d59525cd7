/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.crowd.embedded.api.User;

// A user kept in memory.
public class MemoryUser implements User {

    private final String name;
    private final String displayName;
    private final String emailAddress;

    public MemoryUser(final String name, final String displayName, final String emailAddress) {
        this.name = name;
        this.displayName = displayName;
        this.emailAddress = emailAddress;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getEmailAddress() {
        return emailAddress;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof User && name.equalsIgnoreCase(((User) o).getName());
    }

    @Override
    public int hashCode() {
        return name.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
