/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.jira.config.properties.ApplicationProperties;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

// The host's settings, kept in memory; an option is on when its value is "true".
public class MemoryApplicationProperties implements ApplicationProperties, com.atlassian.sal.api.ApplicationProperties {

    private final ConcurrentMap<String, String> values = new ConcurrentHashMap<String, String>();

    public void setString(final String key, final String value) {
        values.put(key, value);
    }

    public void setOption(final String key, final boolean value) {
        values.put(key, String.valueOf(value));
    }

    @Override
    public String getString(final String key) {
        return values.get(key);
    }

    @Override
    public boolean getOption(final String key) {
        return Boolean.parseBoolean(values.get(key));
    }

    @Override
    public String getDefaultBackedString(final String key) {
        return values.get(key);
    }

    @Override
    public String getBaseUrl() {
        return values.get("jira.baseurl");
    }
}
