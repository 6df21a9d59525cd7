/*
 * Stand-in for the host's API (com.atlassian.jira.bc.security.login.LoginService), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.bc.security.login;

import com.atlassian.crowd.embedded.api.User;

public interface LoginService {

    LoginResult authenticate(User user, String password);

    interface LoginResult {

        boolean isOK();
    }
}
