/*
 * Typed handle through which callers get the Lucene query helper bridge.
 */
package com.atlassian.jpo.jira.api.lucene;

import com.atlassian.jpo.apis.VersionProxy;

public interface JiraLuceneQueryUtilitiesProxy extends VersionProxy<JiraLuceneQueryUtilities> {
}
