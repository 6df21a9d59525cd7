/*
 * Checks that DefaultAgileRankServiceBridgeProxy picks a rank bridge by the version of the plug-in
 * enabled under the key com.pyxis.greenhopper.jira, and that it throws AgileNotAvailableException
 * when that plug-in is missing. agileInstalled builds a PluginAccessor that supplies that version,
 * and every test here uses the same bridge list.
 */
package com.atlassian.jpo.agile.api.rank;

import com.atlassian.jpo.agile.api.AgileNotAvailableException;
import com.atlassian.jpo.agile.api.AgileRankServiceBridgeJpo;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginInformation;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The Agile bridges are chosen by the version of the installed Agile plug-in.
 */
public class AgileVersionBridgeSelectionTest {

    /**
     * The 640 bridge gets null as its constructor argument; the tests only check which bridge type
     * the proxy returns.
     */
    private static final List<AgileRankServiceBridge> BRIDGES = Arrays.<AgileRankServiceBridge>asList(
            new AgileRankServiceBridge640(null), new AgileRankServiceBridgeJpo());

    /** A host with the Agile plug-in of the given version enabled, or without it for null. */
    private static PluginAccessor agileInstalled(final String version) {
        // The version is set once on this PluginInformation, and every Plugin that the accessor
        // returns shares it.
        final PluginInformation information = new PluginInformation();
        information.setVersion(version);
        return new PluginAccessor() {
            @Override
            public Plugin getEnabledPlugin(final String pluginKey) {
                // Returns null for any other key and for a null version, so a null version makes
                // the plug-in look uninstalled.
                if (version == null || !"com.pyxis.greenhopper.jira".equals(pluginKey)) {
                    return null;
                }
                // Only the key, name and plugin information are provided, and the version reaches
                // callers only through getPluginInformation.
                return new Plugin() {
                    @Override
                    public String getKey() {
                        return pluginKey;
                    }

                    @Override
                    public String getName() {
                        return "Agile";
                    }

                    @Override
                    public PluginInformation getPluginInformation() {
                        return information;
                    }
                };
            }
        };
    }

    @Test
    public void picksTheBridgeOfTheInstalledAgileVersion() throws Exception {
        // A 6.x version must pick the 640 bridge and a 7.x version the Jpo bridge.
        assertTrue(new DefaultAgileRankServiceBridgeProxy(agileInstalled("6.7.12"), BRIDGES).get() instanceof AgileRankServiceBridge640);
        assertTrue(new DefaultAgileRankServiceBridgeProxy(agileInstalled("7.0.0"), BRIDGES).get() instanceof AgileRankServiceBridgeJpo);
    }

    @Test(expected = AgileNotAvailableException.class)
    public void agileNotInstalledIsReportedAsNotAvailable() throws Exception {
        // With no version the accessor returns null for the key, so get must throw instead of
        // returning a bridge.
        new DefaultAgileRankServiceBridgeProxy(agileInstalled(null), BRIDGES).get();
    }
}
