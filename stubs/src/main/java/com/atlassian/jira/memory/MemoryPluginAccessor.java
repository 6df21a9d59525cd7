/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

// The plug-ins enabled on the host, by key.
public class MemoryPluginAccessor implements PluginAccessor {

    private final ConcurrentMap<String, Plugin> enabledPlugins = new ConcurrentHashMap<String, Plugin>();

    public void enable(final Plugin plugin) {
        enabledPlugins.put(plugin.getKey(), plugin);
    }

    public void disable(final String pluginKey) {
        enabledPlugins.remove(pluginKey);
    }

    @Override
    public Plugin getEnabledPlugin(final String pluginKey) {
        return enabledPlugins.get(pluginKey);
    }
}
