/*
 * Stand-in for the host's API (com.atlassian.jira.config.properties.APKeys), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.config.properties;

public interface APKeys {

    String JIRA_BASEURL = "jira.baseurl";
    String JIRA_OPTION_TIMETRACKING = "jira.option.timetracking";
    String JIRA_DEFAULT_TIMEZONE = "jira.default.timezone";
}
