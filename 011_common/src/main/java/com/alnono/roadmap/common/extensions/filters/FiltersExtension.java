package com.alnono.roadmap.common.extensions.filters;

/**
 * Finds the host's saved issue filters.
 */
public interface FiltersExtension {

    IssueFilterSearchResult listFilters(String queryString);

    IssueFilterDescription getFilter(Long filterId);
}
