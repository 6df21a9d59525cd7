/*
 * Request wrapper that pairs an IIssueRequest with the current Jira user and the configured base
 * URL. Query, exclusions, result limit, epic fetching and estimation method are all delegated
 * unchanged to the wrapped request. createInstance captures the user and base URL once, so later
 * changes in the calling context do not reach an existing instance.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;
import com.alnono.roadmap.jira.common.components.utils.JiraUserUtil;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class JiraIssueRequest implements IJiraIssueRequest {

	private static final Logger LOGGER = LoggerFactory.getLogger(JiraIssueRequest.class);

	private final User user;
	private final String baseUrl;
	private final IIssueRequest request;

	JiraIssueRequest(User user, String baseUrl, IIssueRequest request) {
		this.user = user;
		this.baseUrl = baseUrl;
		this.request = request;
	}

	@Override
	public User getUser() {
		return user;
	}

	@Override
	public String getBaseUrl() {
		return baseUrl;
	}

	@Override
	public String getQuery() {
		return request.getQuery();
	}

	@Override
	public Set<String> getExcludedLinks() {
		return request.getExcludedLinks();
	}

	@Override
	public long getResultsLimit() {
		return request.getResultsLimit();
	}

	@Override
	public boolean isEpicFetchEnabled() {
		return request.isEpicFetchEnabled();
	}

	@Override
	public IIssueRequest.EstimationMethod getEstimationMethod() {
		return request.getEstimationMethod();
	}

	static IJiraIssueRequest createInstance(IIssueRequest request) {
		LOGGER.debug("create jira issue request for request: {}", request);
		// The base URL is read from the application property "jira.baseurl" at creation time.
		String baseUrl = ComponentAccessor.getApplicationProperties().getString("jira.baseurl");
		// The current user is resolved to its directory user, the User type this request exposes.
		User user = JiraUserUtil.getCurrentUser().getDirectoryUser();
		IJiraIssueRequest instance = new JiraIssueRequest(user, baseUrl, request);
		LOGGER.debug("created instance: {}", instance);
		return instance;
	}

}
