/*
 * Stand-in for the host's API (com.atlassian.plugin.webresource.transformer.WebResourceTransformerFactory), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.plugin.webresource.transformer;

public interface WebResourceTransformerFactory {

    TransformerUrlBuilder makeUrlBuilder(TransformerParameters parameters);

    UrlReadingWebResourceTransformer makeResourceTransformer(TransformerParameters parameters);
}
