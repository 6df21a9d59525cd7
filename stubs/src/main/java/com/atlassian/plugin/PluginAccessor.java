/*
 * Stand-in for the host's API (com.atlassian.plugin.PluginAccessor), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.plugin;

public interface PluginAccessor {

    /** The plug-in with the given key when it is enabled, else null. */
    Plugin getEnabledPlugin(String pluginKey);
}
