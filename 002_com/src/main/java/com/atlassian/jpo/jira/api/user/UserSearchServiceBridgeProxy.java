/*
 * Typed handle through which callers get the user search bridge.
 */
package com.atlassian.jpo.jira.api.user;

import com.atlassian.jpo.apis.VersionProxy;

public interface UserSearchServiceBridgeProxy extends VersionProxy<UserSearchServiceBridge> {
}
