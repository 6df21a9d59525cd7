/*
 * Typed handle through which callers get the custom field helper bridge.
 */
package com.atlassian.jpo.jira.api.issue.fields;

import com.atlassian.jpo.apis.VersionProxy;

public interface CustomFieldHelperBridgeProxy extends VersionProxy<CustomFieldHelperBridge> {
}
