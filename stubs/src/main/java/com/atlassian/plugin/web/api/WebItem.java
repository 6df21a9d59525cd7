/*
 * Stand-in for the host's API (com.atlassian.plugin.web.api.WebItem), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.plugin.web.api;

public interface WebItem {

    String getId();

    String getLabel();

    String getSection();

    String getUrl();

    int getWeight();
}
