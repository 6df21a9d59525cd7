/*
 * Immutable value built from a RestImportRequest, carrying the search query, results limit, epic
 * flag, estimation method and the set of links to exclude from an issue import. The static factory
 * fills in the default limit and maps the estimation setting to the enum. When the request asks
 * for it, the factory also reads the plan's existing extension links from persistence.
 */
package com.alnono.roadmap.common.rest.services.system;

import com.google.common.base.Objects;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.rest.entities.system.RestImportRequest;

import java.sql.SQLException;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Describes the request to import new issues from the extension.
 */
@Immutable
class IssueRequest implements IIssueRequest {

    /**
     * Used as the results limit whenever the request gives no maximum.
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


    public static IssueRequest createFromRestImportRequest(RestImportRequest request,
                                                           PortfolioExtensionLinkPersistence extensionLinkEntityPersistence) throws SQLException {
        String query = request.getQuery();
        // Example: a request with no maxResults gets a limit of 100, while one with 25 keeps 25.
        long resultsLimit = Objects.firstNonNull(request.getMaxResults(), DEFAULT_LIMIT);
        boolean epicFetchEnabled = request.isEpicFetchEnabled();
        IIssueRequest.EstimationMethod estimationMethod = null;
        // Three outcomes. Method storypoints with loadStoryPoints TRUE gives STORY_POINTS.
        // Storypoints with loadStoryPoints false or null leaves the method null. Any other value,
        // null included, gives ESTIMATES.
        if ("storypoints".equals(request.getEstimationMethod())) {
            if (Boolean.TRUE.equals(request.isLoadStoryPoints())) {
                estimationMethod = IIssueRequest.EstimationMethod.STORY_POINTS;
            }
        } else {
            estimationMethod = IIssueRequest.EstimationMethod.ESTIMATES;
        }

        Set<String> excluded = getExcludedLinks(request, extensionLinkEntityPersistence);

        return new IssueRequest(query, excluded, resultsLimit, epicFetchEnabled, estimationMethod);
    }


    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public Set<String> getExcludedLinks() {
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


    private static Set<String> getExcludedLinks(RestImportRequest request, PortfolioExtensionLinkPersistence extensionLinkEntityPersistence) throws SQLException {
        // Only an explicit TRUE triggers the persistence lookup, which can throw SQLException.
        // Otherwise an empty mutable set is returned, meaning no links are excluded.
        if (Boolean.TRUE.equals(request.isExcludeLinked())) {
            return extensionLinkEntityPersistence.getLinksForPlan(request.getPlanId());
        }
        return Sets.newHashSet();
    }

}
