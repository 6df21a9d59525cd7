/*
 * Typed handle through which callers get the user role bridge.
 */
package com.atlassian.jpo.jira.api.roles;

import com.atlassian.jpo.apis.VersionProxy;

public interface UserRoleServiceBridgeProxy extends VersionProxy<UserRoleServiceBridge> {
}
