/*
 * Stand-in for the host's API (com.atlassian.jira.config.properties.ApplicationProperties), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.config.properties;

public interface ApplicationProperties {

    String getString(String key);

    boolean getOption(String key);

    String getDefaultBackedString(String key);

    String getBaseUrl();
}
