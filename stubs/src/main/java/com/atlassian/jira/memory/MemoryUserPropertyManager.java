/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jira.user.UserPropertyManager;
import com.opensymphony.module.propertyset.PropertySet;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

// One property set per user key, kept in memory.
public class MemoryUserPropertyManager implements UserPropertyManager {

    private final ConcurrentMap<String, PropertySet> propertySets = new ConcurrentHashMap<String, PropertySet>();

    @Override
    public PropertySet getPropertySet(final ApplicationUser user) {
        final String key = user.getKey();
        PropertySet propertySet = propertySets.get(key);
        if (propertySet == null) {
            propertySets.putIfAbsent(key, new MemoryPropertySet());
            propertySet = propertySets.get(key);
        }
        return propertySet;
    }

    @Override
    public PropertySet getPropertySet(final User user) {
        return getPropertySet(ApplicationUsers.from(user));
    }
}
