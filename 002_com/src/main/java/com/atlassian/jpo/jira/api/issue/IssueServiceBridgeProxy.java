/*
 * Typed handle through which callers get the issue service bridge.
 */
package com.atlassian.jpo.jira.api.issue;

import com.atlassian.jpo.apis.VersionProxy;

public interface IssueServiceBridgeProxy extends VersionProxy<IssueServiceBridge> {
}
