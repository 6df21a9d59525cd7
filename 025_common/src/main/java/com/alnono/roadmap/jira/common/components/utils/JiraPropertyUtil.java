package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.jira.config.properties.ApplicationProperties;

/**
 * Reads application properties of the issue tracker.
 */
public class JiraPropertyUtil {

    /**
     * The stored value of the property, or its default when none is stored.
     */
    public static String getValueOrDefault(ApplicationProperties applicationProperties, String key) {
        String value = applicationProperties.getString(key);
        return value != null ? value : applicationProperties.getDefaultBackedString(key);
    }
}
