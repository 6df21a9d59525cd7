/*
 * Stand-in for the host's API (com.atlassian.crowd.embedded.api.User), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.crowd.embedded.api;

public interface User extends java.security.Principal {

    String getEmailAddress();

    String getDisplayName();
}
