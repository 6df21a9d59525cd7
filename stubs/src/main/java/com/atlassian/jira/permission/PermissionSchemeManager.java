/*
 * Stand-in for the host's API (com.atlassian.jira.permission.PermissionSchemeManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.permission;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public interface PermissionSchemeManager {

    GenericValue getDefaultScheme() throws GenericEntityException;
}
