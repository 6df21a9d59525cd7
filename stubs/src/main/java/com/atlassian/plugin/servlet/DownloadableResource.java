/*
 * Stand-in for the host's API (com.atlassian.plugin.servlet.DownloadableResource), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.plugin.servlet;

import java.io.IOException;
import java.io.OutputStream;

public interface DownloadableResource {

    String getContentType();

    void streamResource(OutputStream out) throws IOException;
}
