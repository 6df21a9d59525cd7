/*
 * Stand-in for the host's API (com.atlassian.plugin.webresource.transformer.TransformerUrlBuilder), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.plugin.webresource.transformer;

import com.atlassian.plugin.webresource.url.UrlBuilder;

public interface TransformerUrlBuilder {

    void addToUrl(UrlBuilder urlBuilder);
}
