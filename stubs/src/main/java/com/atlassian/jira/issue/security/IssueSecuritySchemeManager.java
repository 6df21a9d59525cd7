/*
 * Stand-in for the host's API (com.atlassian.jira.issue.security.IssueSecuritySchemeManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.security;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public interface IssueSecuritySchemeManager {

    GenericValue getDefaultScheme() throws GenericEntityException;
}
