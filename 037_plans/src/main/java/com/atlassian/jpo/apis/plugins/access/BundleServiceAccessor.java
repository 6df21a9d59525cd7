/*
 * Fetches the service registered under one interface's name, passes it to a callback, and releases
 * it when the callback ends. A missing registration or service becomes
 * PluginNotAvailableException, and whatever the callback throws propagates.
 */
package com.atlassian.jpo.apis.plugins.access;

import com.atlassian.jpo.apis.plugins.PluginNotAvailableException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Holds the OSGi service of one interface, exported by another plug-in, for the length of a
 * callback.
 */
public class BundleServiceAccessor<T> {

    private final BundleContext bundleContext;
    private final Class<T> serviceClass;

    public BundleServiceAccessor(BundleContext bundleContext, Class<T> serviceClass) {
        this.bundleContext = bundleContext;
        this.serviceClass = serviceClass;
    }

    public <U> U perform(ServiceCallback<T, U> callback) throws Exception {
        // The lookup runs again on each perform call, so a service that is registered or removed
        // between calls is noticed.
        ServiceReference serviceReference = bundleContext.getServiceReference(serviceClass.getName());
        // A missing reference is rejected before the try block because there is nothing to unget
        // yet.
        if (serviceReference == null) {
            throw new PluginNotAvailableException("Service " + serviceClass.getName() + " is not registered.");
        }
        try {
            T service = serviceClass.cast(bundleContext.getService(serviceReference));
            if (service == null) {
                throw new PluginNotAvailableException("Service " + serviceClass.getName() + " is not available.");
            }
            return callback.perform(service);
        } finally {
            bundleContext.ungetService(serviceReference);
        }
    }
}
