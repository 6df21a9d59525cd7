/*
 * Wraps a generic IIssueRequest and adds the current JIRA user and the application base URL. The
 * getters for query, excluded links, results limit, epic fetch and estimation method all delegate
 * to the wrapped request. createInstance is the public entry point: it resolves the user and base
 * URL once at creation, so the instance keeps those values even if the authentication context
 * changes later.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.search;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;
import com.alnono.roadmap.jira.common.components.utils.BaseURL;
import com.alnono.roadmap.jira.common.components.utils.JiraUserUtil;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraIssueRequest implements IJiraIssueRequest {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraIssueRequest.class);
    private final User user;
    private final String baseUrl;
    /**
     * The wrapped request, which serves every getter other than the user and base URL; it must not
     * be null, or those getters would throw.
     */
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

    /**
     * Returns the wrapped request's set itself, so any changes made to it are visible in both
     * places.
     */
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
     * Resolves the current user from the authentication context and the base URL from the
     * application properties, then wraps the request. Logging happens before and after
     * construction at debug level.
     */
    public static IJiraIssueRequest createInstance(IIssueRequest request, ApplicationProperties applicationProperties, JiraAuthenticationContext authenticationContext) {
        LOGGER.debug("create jira issue request for request: {}", request);
        IJiraIssueRequest instance = new JiraIssueRequest(JiraUserUtil.getCurrentUser(authenticationContext), BaseURL.get(applicationProperties), request);
        LOGGER.debug("created instance: {}", instance);
        return instance;
    }
}
