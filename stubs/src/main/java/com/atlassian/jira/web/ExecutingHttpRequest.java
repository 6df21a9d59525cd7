/*
 * Stand-in for the host's API (com.atlassian.jira.web.ExecutingHttpRequest), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.web;

import javax.servlet.http.HttpServletRequest;

/** Holds the request that the current thread is serving. */
public final class ExecutingHttpRequest {

    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();

    private ExecutingHttpRequest() {
    }

    public static HttpServletRequest get() {
        return REQUEST.get();
    }

    public static void set(final HttpServletRequest request) {
        REQUEST.set(request);
    }

    public static void clear() {
        REQUEST.remove();
    }
}
