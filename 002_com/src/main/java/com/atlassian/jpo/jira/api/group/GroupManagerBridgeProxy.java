/*
 * Typed handle through which callers get the group bridge for the running Jira.
 */
package com.atlassian.jpo.jira.api.group;

import com.atlassian.jpo.apis.VersionProxy;

public interface GroupManagerBridgeProxy extends VersionProxy<GroupManagerBridge> {
}
