/*
 * Stand-in for the host's API (com.atlassian.plugin.webresource.transformer.TransformableResource), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.plugin.webresource.transformer;

import com.atlassian.plugin.servlet.DownloadableResource;

public interface TransformableResource {

    DownloadableResource nextResource();
}
