/*
 * Adapts a generic issue request for Jira by pairing it with the current user and the instance's
 * base URL. The query, excluded links, results limit, epic-fetch flag and estimation method are
 * read from the wrapped request on each call. User and base URL are fixed when createInstance
 * runs, so an instance reflects the caller at creation time.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.alnono.roadmap.common.rest.services.IIssueRequest;
import com.alnono.roadmap.jira.common.components.utils.JiraUserUtil;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class JiraIssueRequest implements IJiraIssueRequest {

    private final static Logger LOGGER = LoggerFactory.getLogger(JiraIssueRequest.class);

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
    public EstimationMethod getEstimationMethod() {
        return request.getEstimationMethod();
    }

    /**
     * Reads the jira.baseurl application property and the current user's directory user.
     * getDirectoryUser is called on the current user without a null check, so a logged-in user is
     * needed.
     */
    static IJiraIssueRequest createInstance(IIssueRequest request) {
        LOGGER.debug("create jira issue request for request: {}", request);

        String baseUrl = ComponentAccessor.getApplicationProperties().getString("jira.baseurl");
        User user = JiraUserUtil.getCurrentUser().getDirectoryUser();

        IJiraIssueRequest instance = new JiraIssueRequest(user, baseUrl, request);

        LOGGER.debug("created instance: {}", instance);

        return instance;
    }
}
