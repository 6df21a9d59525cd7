package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.jira.config.properties.ApplicationProperties;

/**
 * The base URL the issue tracker is reached at.
 */
public class BaseURL {

    public static String get(ApplicationProperties applicationProperties) {
        return applicationProperties.getBaseUrl();
    }
}
