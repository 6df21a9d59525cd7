/*
 * Stand-in for the host's API (com.atlassian.plugin.webresource.url.UrlBuilder), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.plugin.webresource.url;

public interface UrlBuilder {

    void addToQueryString(String key, String value);
}
