/*
 * Stand-in for the host's API (com.atlassian.jira.avatar.Avatar), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.avatar;

public interface Avatar {

    enum Size { SMALL, MEDIUM, LARGE }
}
