/*
 * Injected with a bundle context that it passes to every accessor it builds; each call returns a
 * new BundleServiceAccessor, and no service is looked up until that accessor's perform runs.
 */
package com.atlassian.jpo.apis.plugins.access;

import org.osgi.framework.BundleContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Makes accessors for services that other plug-ins export.
 */
@Component
public class BundleServiceAccessorProvider {

    private final BundleContext bundleContext;

    @Autowired
    public BundleServiceAccessorProvider(BundleContext bundleContext) {
        this.bundleContext = bundleContext;
    }

    public <T> BundleServiceAccessor<T> createServiceAccessor(Class<T> serviceClass) {
        return new BundleServiceAccessor<T>(bundleContext, serviceClass);
    }
}
