/*
 * Extends the generic issue request with the JIRA user the search runs as and the base URL used to
 * build links.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.search;

import com.atlassian.crowd.embedded.api.User;
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;

public interface IJiraIssueRequest extends IIssueRequest {

	public User getUser();

	public String getBaseUrl();
}
