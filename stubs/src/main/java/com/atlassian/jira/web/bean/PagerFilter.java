/*
 * Stand-in for the host's API (com.atlassian.jira.web.bean.PagerFilter), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.web.bean;

public class PagerFilter {

    private final int start;
    private final int max;

    public PagerFilter(final int start, final int max) {
        this.start = start;
        this.max = max;
    }

    public static PagerFilter getUnlimitedFilter() {
        return new PagerFilter(0, -1);
    }

    /** A filter for the page of the given size that holds the given start index. */
    public static PagerFilter newPageAlignedFilter(final int index, final int max) {
        return new PagerFilter(max > 0 ? index - index % max : 0, max);
    }

    public int getStart() {
        return start;
    }

    public int getMax() {
        return max;
    }
}
