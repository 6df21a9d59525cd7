/*
 * Stand-in for the host's API (com.atlassian.plugin.PluginInformation), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.plugin;

public class PluginInformation {

    private String version = "0.0";

    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }
}
