/*
 * Picks, on each call to get(), the bridge bean that matches the installed Agile version. The
 * version is read through AgileVersionAccessor, and BridgeManager chooses among the beans supplied
 * at construction. A version that cannot be read is rethrown as AgileNotAvailableException.
 * Subclasses only supply the bridge interface type and the candidate beans.
 */
package com.atlassian.jpo.agile.api;

import com.atlassian.jpo.apis.BridgeManager;
import com.atlassian.jpo.apis.NoBridgeAvailableException;
import com.atlassian.jpo.apis.Version;
import com.atlassian.jpo.apis.VersionNotAvailableException;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;

import java.util.List;

/**
 * Common version supporting class used to get the right bridge for the installed Agile version
 */
public abstract class AgileVersionAwareSpringProxy<TSpringInterface> implements AgileVersionProxy<TSpringInterface>
{
    private static final Log LOGGER = Log.with(AgileVersionAwareSpringProxy.class);

    /**
     * Holds every bean of the bridge interface handed in by the subclass; the choice between them
     * happens later, per call.
     */
    private final BridgeManager<TSpringInterface> bridgeManager;
    private final AgileVersionAccessor versionAccessor;
    /**
     * Used only to name the interface in the warning and in NoBridgeAvailableException.
     */
    private final Class<TSpringInterface> clazz;

    protected AgileVersionAwareSpringProxy(final PluginAccessor pluginAccessor, final List<TSpringInterface> beans, final Class<TSpringInterface> clazz)
    {
        this.bridgeManager = new BridgeManager<TSpringInterface>(beans);
        this.versionAccessor = new AgileVersionAccessor(pluginAccessor);
        this.clazz = clazz;
    }

    @Override
    public TSpringInterface get() throws AgileNotAvailableException
    {
        try
        {
            final Version apiVersion = versionAccessor.getVersion();
            // The version is asked for anew on each call rather than stored, so the choice follows
            // whatever the accessor reports at that moment. When no bean matches, the else branch
            // logs a warning and throws instead of returning null.
            final Optional<TSpringInterface> supportedBridge = bridgeManager.getSupportedBridge(apiVersion);
            if (supportedBridge.isPresent())
            {
                final TSpringInterface bridge = supportedBridge.get();
                LOGGER.debug(String.format("Bridge implementation %s chosen for API version %s.", bridge.getClass(), apiVersion.toString()));
                return bridge;
            }
            else
            {
                LOGGER.warn(String.format("No bridge implementation for %s available for API version %s.", this.clazz.toString(), apiVersion.toString()));
                throw new NoBridgeAvailableException(apiVersion, clazz);
            }
        }
        catch (VersionNotAvailableException e)
        {
            throw new AgileNotAvailableException(e);
        }
    }
}
