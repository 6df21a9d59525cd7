/*
 * Wraps the filters a filter search found; the list is kept and returned as given, not copied.
 */
package com.alnono.roadmap.common.extensions.filters;

import java.util.List;

/**
 * The saved issue filters a search found.
 */
public class IssueFilterSearchResult {

    private final List<IssueFilterDescription> filters;

    public IssueFilterSearchResult(List<IssueFilterDescription> filters) {
        this.filters = filters;
    }

    public List<IssueFilterDescription> getFilters() {
        return filters;
    }
}
