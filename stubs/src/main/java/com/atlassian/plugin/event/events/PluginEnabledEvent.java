/*
 * Stand-in for the host's API (com.atlassian.plugin.event.events.PluginEnabledEvent), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.plugin.event.events;

import com.atlassian.plugin.Plugin;

public class PluginEnabledEvent {

    private final Plugin plugin;

    public PluginEnabledEvent(final Plugin plugin) {
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
