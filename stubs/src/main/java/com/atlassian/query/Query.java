/*
 * Stand-in for the host's API (com.atlassian.query.Query), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.query;

public interface Query {

    String getQueryString();
}
