/*
 * Filters extension with no filter source: listFilters returns null for any query and getFilter
 * returns null for any id. Callers therefore get null rather than an empty result object.
 */
package com.alnono.roadmap.testserver.extensions;

import com.alnono.roadmap.common.extensions.filters.FiltersExtension;
import com.alnono.roadmap.common.extensions.filters.IssueFilterDescription;
import com.alnono.roadmap.common.extensions.filters.IssueFilterSearchResult;

import org.springframework.stereotype.Component;

@Component
public class TestServerFiltersExtension implements FiltersExtension {

    @Override
    public IssueFilterSearchResult listFilters(String queryString) {
        return null;
    }

    @Override
    public IssueFilterDescription getFilter(Long filterId) {
        return null;
    }

}
