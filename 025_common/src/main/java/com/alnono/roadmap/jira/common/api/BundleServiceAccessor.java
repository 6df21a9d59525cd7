/*
 * Resolves an OSGi service at run time from a class name alone. Each call to get or version loads
 * the named class through this class's own class loader, asks FrameworkUtil for the bundle that
 * defines that class, and uses that bundle's context either to look up the service or to read the
 * bundle version. Nothing is cached, so every call repeats the whole lookup. Any failure along the
 * way is logged and comes back as an absent Optional rather than an exception.
 */
package com.alnono.roadmap.jira.common.api;

import com.google.common.base.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BundleServiceAccessor<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(BundleServiceAccessor.class);

    /**
     * Fully qualified name of the service type; it is used both to load the class and as the key
     * for the service registry lookup, so it must be the name the service was registered under.
     */
    private final String clazzName;

    public BundleServiceAccessor(String clazzName) {
        this.clazzName = clazzName;
    }

    /**
     * Absent when the class cannot be loaded, its bundle context is unavailable, the lookup
     * throws, or no instance is returned.
     */
    public Optional<T> get() {
        return Optional.fromNullable(getService());
    }

    public Optional<Version> version() {
        return Optional.fromNullable(getVersion());
    }

    private Version getVersion() {
        Class<T> clazz = getClazz();
        BundleContext context = getBundleContext(clazz);
        if (context == null) {
            return null;
        }
        return context.getBundle().getVersion();
    }

    private T getService() {
        Class<T> clazz = getClazz();
        BundleContext context = getBundleContext(clazz);
        if (context == null) {
            return null;
        }

        T instance = null;
        try {
            ServiceReference reference = context.getServiceReference(clazzName);
            // clazz.cast lets null through, so a missing service ends up as null; a registered
            // object of another type makes cast throw, and the catch below logs that.
            instance = clazz.cast(context.getService(reference));

        } catch (Exception ex) {
            LOGGER.warn("Unable to resolve service for '" + clazzName + "'.", ex);
        }

        return instance;
    }

    @SuppressWarnings("unchecked")
    private Class<T> getClazz() {
        // dynamic load (not available in differing bundles)
        Class<T> clazz = null;
        try {
            clazz = (Class<T>) getClass().getClassLoader().loadClass(clazzName);
        } catch (ClassNotFoundException ex) {
            LOGGER.warn("Class '" + clazzName + "' cannot be loaded. Containing bundle not available.");
        } catch (Exception ex) {
            LOGGER.warn("Class '" + clazzName + "' cannot be loaded. Unknown cause.", ex);
        }
        return clazz;
    }

    /**
     * A null class (a failed load) returns null at once; FrameworkUtil gives no bundle for a class
     * outside any bundle, and the resulting exception is logged here and turned into null.
     */
    private BundleContext getBundleContext(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }

        Bundle containingBundle;
        try {
            containingBundle = FrameworkUtil.getBundle(clazz);
            return containingBundle.getBundleContext();
        } catch (Exception ex) {
            LOGGER.warn("Bundle context for '" + clazzName + "' cannot be loaded.", ex);
            return null;
        }
    }

}
