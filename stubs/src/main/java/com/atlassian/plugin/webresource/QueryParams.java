/*
 * Stand-in for the host's API (com.atlassian.plugin.webresource.QueryParams), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.plugin.webresource;

public interface QueryParams {

    String get(String key);
}
