/*
 * Looks up an OSGi service by interface name on every perform, runs the callback with it and then
 * releases it. No service is kept between calls.
 */
package com.atlassian.jpo.agile.api.service;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Holds an OSGi service, found by its interface name, for the length of a callback.
 */
public class BundleServiceAccessor<T> {

    private final BundleContext bundleContext;
    private final String serviceName;

    public BundleServiceAccessor(BundleContext bundleContext, String serviceName) {
        this.bundleContext = bundleContext;
        this.serviceName = serviceName;
    }

    @SuppressWarnings("unchecked")
    public <U> U perform(ServiceCallback<T, U> callback) throws Exception {
        // A missing registration fails before getService is called, so there is nothing to
        // release.
        ServiceReference serviceReference = bundleContext.getServiceReference(serviceName);
        if (serviceReference == null) {
            throw new IllegalStateException("Service " + serviceName + " is not registered.");
        }
        try {
            T service = (T) bundleContext.getService(serviceReference);
            if (service == null) {
                throw new IllegalStateException("Service " + serviceName + " is not available.");
            }
            return callback.perform(service);
        } finally {
            // Releases the reference even when the callback throws or getService returned null,
            // which keeps the OSGi use count balanced.
            bundleContext.ungetService(serviceReference);
        }
    }
}
