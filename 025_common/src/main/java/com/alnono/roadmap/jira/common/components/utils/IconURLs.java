package com.alnono.roadmap.jira.common.components.utils;

/**
 * Icon addresses of the issue tracker are often relative to its base URL; the client needs them
 * absolute.
 */
public class IconURLs {

    /**
     * A relative address (one without a scheme) is put behind the base URL; an absolute one, or
     * null, is returned as it is.
     */
    public static String adapt(String baseUrl, String iconUrl) {
        if (iconUrl == null || iconUrl.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            return iconUrl;
        }
        if (baseUrl == null) {
            return iconUrl;
        }
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        return iconUrl.startsWith("/") ? base + iconUrl : base + "/" + iconUrl;
    }
}
