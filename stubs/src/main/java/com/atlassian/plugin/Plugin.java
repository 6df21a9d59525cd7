/*
 * Stand-in for the host's API (com.atlassian.plugin.Plugin), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.plugin;

public interface Plugin {

    String getKey();

    String getName();

    PluginInformation getPluginInformation();
}
