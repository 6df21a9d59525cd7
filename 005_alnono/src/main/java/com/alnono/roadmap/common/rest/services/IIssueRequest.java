/*
 * Read-only parameters of an issue request: the query, excluded links, a result cap, epic fetching
 * and the estimation method.
 */
package com.alnono.roadmap.common.rest.services;

import java.util.Set;

/**
 * Context: rest
 * 
 * Parameter DTO for issue requests
 */
public interface IIssueRequest {

    enum EstimationMethod {
        STORY_POINTS,
        ESTIMATES
    }

    String getQuery();

    Set<String> getExcludedLinks();

    long getResultsLimit();

    boolean isEpicFetchEnabled();

    EstimationMethod getEstimationMethod();

}
