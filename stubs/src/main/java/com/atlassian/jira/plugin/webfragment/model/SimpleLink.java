/*
 * Stand-in for the host's API (com.atlassian.jira.plugin.webfragment.model.SimpleLink), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.plugin.webfragment.model;

public interface SimpleLink {

    String getId();

    String getLabel();

    String getTitle();

    String getIconUrl();

    String getStyleClass();

    String getUrl();

    String getAccessKey();
}
