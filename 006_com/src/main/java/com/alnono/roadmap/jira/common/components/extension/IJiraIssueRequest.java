/*
 * Issue request that also carries the requesting Jira user and the instance base URL.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.crowd.embedded.api.User;
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;

public interface IJiraIssueRequest extends IIssueRequest {

	User getUser();

	String getBaseUrl();
}
