/*
 * Stand-in for the host's API (com.atlassian.greenhopper.service.PageRequests), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.greenhopper.service;

public final class PageRequests {

    private PageRequests() {
    }

    public static PageRequest request(final Long start, final Integer limit) {
        final long s = start == null ? 0L : start;
        final int l = limit == null ? Integer.MAX_VALUE : limit;
        return new PageRequest() {
            @Override
            public long getStart() {
                return s;
            }

            @Override
            public int getLimit() {
                return l;
            }
        };
    }
}
