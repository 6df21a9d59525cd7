/*
 * Stand-in for the host's API (com.atlassian.sal.api.ApplicationProperties), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.sal.api;

public interface ApplicationProperties {

    String getBaseUrl();
}
