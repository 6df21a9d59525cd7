/*
 * Reads the Agile plug-in's version from the host's plug-in accessor and turns each failure into
 * VersionNotAvailableException, so callers handle a single checked exception.
 */
package com.atlassian.jpo.agile.api;

import com.atlassian.jpo.apis.Version;
import com.atlassian.jpo.apis.VersionNotAvailableException;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;

/**
 * Reads the version of the installed Agile plug-in.
 */
public class AgileVersionAccessor {

    static final String AGILE_PLUGIN_KEY = "com.pyxis.greenhopper.jira";

    private final PluginAccessor pluginAccessor;

    public AgileVersionAccessor(PluginAccessor pluginAccessor) {
        this.pluginAccessor = pluginAccessor;
    }

    public Version getVersion() throws VersionNotAvailableException {
        // Only an enabled plug-in is returned; an installed but disabled one yields null here and
        // takes the same exception path.
        Plugin plugin = pluginAccessor.getEnabledPlugin(AGILE_PLUGIN_KEY);
        if (plugin == null) {
            throw new VersionNotAvailableException("Plugin " + AGILE_PLUGIN_KEY + " is not enabled.");
        }
        try {
            // Any runtime failure while reading or parsing the version string is wrapped, keeping
            // its cause.
            return new Version(plugin.getPluginInformation().getVersion());
        } catch (RuntimeException e) {
            throw new VersionNotAvailableException("Version of plugin " + AGILE_PLUGIN_KEY + " can't be read.", e);
        }
    }
}
