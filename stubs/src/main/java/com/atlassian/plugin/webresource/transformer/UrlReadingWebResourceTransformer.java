/*
 * Stand-in for the host's API (com.atlassian.plugin.webresource.transformer.UrlReadingWebResourceTransformer), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.plugin.webresource.transformer;

import com.atlassian.plugin.servlet.DownloadableResource;
import com.atlassian.plugin.webresource.QueryParams;

public interface UrlReadingWebResourceTransformer {

    DownloadableResource transform(TransformableResource transformableResource, QueryParams params);
}
