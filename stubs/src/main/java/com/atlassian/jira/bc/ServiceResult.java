/*
 * Stand-in for the host's API (com.atlassian.jira.bc.ServiceResult), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.bc;

import com.atlassian.jira.util.ErrorCollection;

public interface ServiceResult {

    boolean isValid();

    ErrorCollection getErrorCollection();
}
