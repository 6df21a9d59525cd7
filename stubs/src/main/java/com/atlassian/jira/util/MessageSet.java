/*
 * Stand-in for the host's API (com.atlassian.jira.util.MessageSet), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.util;

import java.util.Set;

public interface MessageSet {

    boolean hasAnyErrors();

    Set<String> getErrorMessages();
}
