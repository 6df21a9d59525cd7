/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.opensymphony.module.propertyset.PropertySet;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

// Text properties kept in memory.
public class MemoryPropertySet implements PropertySet {

    private final ConcurrentMap<String, String> values = new ConcurrentHashMap<String, String>();

    @Override
    public boolean exists(final String key) {
        return values.containsKey(key);
    }

    @Override
    public String getText(final String key) {
        return values.get(key);
    }

    @Override
    public void setText(final String key, final String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
