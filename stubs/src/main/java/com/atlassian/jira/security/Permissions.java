/*
 * Stand-in for the host's API (com.atlassian.jira.security.Permissions), which no registry serves:
 * only the members the project calls.
 * The numeric permission ids of the older host API.
 */
package com.atlassian.jira.security;

public final class Permissions {

    public static final int ADMINISTER = 0;
    public static final int PROJECT_ADMIN = 23;
    public static final int BROWSE = 10;
    public static final int CREATE_ISSUE = 11;
    public static final int EDIT_ISSUE = 12;
    public static final int SYSTEM_ADMIN = 44;

    private Permissions() {
    }
}
