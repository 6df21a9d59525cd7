/*
 * Holds the parameters of an issue request, built only through createFromRestImportRequest. That
 * method fills in the default limit, works out the estimation method and looks up the excluded
 * link set before calling the private constructor.
 */
package com.alnono.roadmap.common.rest.services;

import com.google.common.base.Objects;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.rest.entities.system.RestImportRequest;

import java.sql.SQLException;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Context: rest
 * 
 * Parameter DTO for issue requests
 */
@Immutable
class IssueRequest implements IIssueRequest {

    /**
     * Result cap used when the request gives no maximum.
     */
    private static final long DEFAULT_LIMIT = 100;

    private final String query;
    private final Set<String> excludedLinks;
    private final long resultsLimit;
    private boolean epicFetchEnabled;
    private final IIssueRequest.EstimationMethod estimationMethod;

    private IssueRequest(String query, Set<String> excludedLinks, long resultsLimit, boolean epicFetchEnabled, IIssueRequest.EstimationMethod estimationMethod) {
        this.query = query;
        this.excludedLinks = excludedLinks;
        this.resultsLimit = resultsLimit;
        this.epicFetchEnabled = epicFetchEnabled;
        this.estimationMethod = estimationMethod;
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public Set<String> getExcludedLinks() {
        // Returns the stored set itself, not a copy, so callers share it with this object.
        return excludedLinks;
    }

    @Override
    public long getResultsLimit() {
        return resultsLimit;
    }

    @Override
    public boolean isEpicFetchEnabled() {
        return epicFetchEnabled;
    }

    @Override
    public IIssueRequest.EstimationMethod getEstimationMethod() {
        return estimationMethod;
    }

    /**
     * @param request
     *            a rest request representation
     * @return a container for the rest import request
     * @throws SQLException
     *             if there's a problem looking up previously excluded links
     */
    public static IssueRequest createFromRestImportRequest(RestImportRequest request) throws SQLException {
        String queryString = request.getQuery();
        // For example, a missing (null) maxResults gives a limit of 100, and maxResults 20 gives
        // 20.
        long limit = Objects.firstNonNull(request.getMaxResults(), DEFAULT_LIMIT);
        boolean epicFetch = request.isEpicFetchEnabled();
        IIssueRequest.EstimationMethod estimationMethod = null;
        // Two inputs decide the method: "storypoints" with loadStoryPoints true gives
        // STORY_POINTS, and "storypoints" otherwise leaves it null. Any other value, null
        // included, gives ESTIMATES.
        if ("storypoints".equals(request.getEstimationMethod())) {
            if (Boolean.TRUE.equals(request.isLoadStoryPoints())) {
                estimationMethod = IIssueRequest.EstimationMethod.STORY_POINTS;
            }
        } else {
            estimationMethod = IIssueRequest.EstimationMethod.ESTIMATES;
        }
        Set<String> excluded = getExcludedLinks(request);
        return new IssueRequest(queryString, excluded, limit, epicFetch, estimationMethod);
    }

    /**
     * When excludeLinked is true, the set is the plan's existing extension links from the
     * persistence layer. Otherwise, including when the flag is null, it is a new empty mutable
     * set.
     */
    private static Set<String> getExcludedLinks(RestImportRequest request) throws SQLException {
        if (Boolean.TRUE.equals(request.isExcludeLinked())) {
            return Context.getPersistenceLayer().extensionLinks().getLinksForPlan(request.getPlanId());
        } else {
            return Sets.newHashSet();
        }
    }
}
