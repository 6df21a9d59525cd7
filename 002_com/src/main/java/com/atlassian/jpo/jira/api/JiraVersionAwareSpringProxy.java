/*
 * Chooses, on each call to get, which of several Spring beans implementing one interface should
 * serve the Jira version currently reported by JiraVersionAccessor. The beans are handed to a
 * BridgeManager at construction, and get asks it for the bridge supporting that version.
 * Subclasses only supply the accessor, the interface class and the bean list.
 */
package com.atlassian.jpo.jira.api;

import com.atlassian.jpo.apis.BridgeManager;
import com.atlassian.jpo.apis.NoBridgeAvailableException;
import com.atlassian.jpo.apis.Version;
import com.atlassian.jpo.apis.VersionProxy;
import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;

import java.util.List;

public abstract class JiraVersionAwareSpringProxy<TSpringInterface> implements VersionProxy<TSpringInterface> {

    private final static Log LOGGER = Log.with(JiraVersionAwareSpringProxy.class);

    private final JiraVersionAccessor versionAccessor;
    private final Class<TSpringInterface> springInterface;
    private final BridgeManager<TSpringInterface> bridgeManager;

    protected JiraVersionAwareSpringProxy(JiraVersionAccessor jiraVersionAccessor, Class<TSpringInterface> springInterface, List<TSpringInterface> beans) {
        this.versionAccessor = jiraVersionAccessor;
        this.springInterface = springInterface;
        // The bean list is fixed here; only the version lookup is repeated per call.
        this.bridgeManager = new BridgeManager<>(beans);
    }

    @Override
    public TSpringInterface get() {

        // The version is read again on every call and the choice is not cached, so each call
        // reflects what the accessor returns at that moment.
        Version apiVersion = versionAccessor.getVersion();
        Optional<TSpringInterface> supportedBridge = bridgeManager.getSupportedBridge(apiVersion);

        if (supportedBridge.isPresent()) {
            TSpringInterface beanImplementation = supportedBridge.get();
            LOGGER.debug(String.format("Bridge implementation %s chosen for API version %s.", beanImplementation.getClass(), apiVersion.toString()));
            return beanImplementation;
        } else {
            // When no bean supports the version, this logs a warning and throws
            // NoBridgeAvailableException rather than returning null.
            LOGGER.warn(String.format("No bridge implementation for %s available for API version %s.", springInterface.toString(), apiVersion.toString()));
            throw new NoBridgeAvailableException(apiVersion, springInterface);
        }
    }

}
