package com.alnono.roadmap.common.rest.services.system;

import java.util.Set;

/**
 * An interface describing the request to import new issues from the application.
 */
public interface IIssueRequest {

    public enum EstimationMethod {
        /**
         * estimates are directly written into the story points field
         */
        STORY_POINTS,
        /**
         * estimates are written into issue's estimate field
         */
        ESTIMATES
    }

    String getQuery();

    Set<String> getExcludedLinks();

    /**
     * Upper bound on issues returned. IssueRequest uses 100 when the client sends none.
     */
    long getResultsLimit();
    
    boolean isEpicFetchEnabled();

    /**
     * May be null; see IssueRequest.
     */
    EstimationMethod getEstimationMethod();

}
