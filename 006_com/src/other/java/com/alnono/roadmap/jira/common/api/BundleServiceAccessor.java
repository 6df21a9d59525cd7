/*
 * Looks up an OSGi service by the name of its class and returns it, or its bundle's version, as a
 * Guava Optional. Both get() and version() first load the class through this class's class loader,
 * then find the bundle that defines that class and use its BundleContext. Every failing step logs
 * a warning and returns null, and the public methods turn that null into an absent Optional.
 * Nothing is cached, so each call repeats the class loading and the lookup.
 */
package com.alnono.roadmap.jira.common.api;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;

/**
 * This class accesses bundles dynamically (by name) and allows to return the service it contains.
 */
@SuppressWarnings("UnusedDeclaration")
public class BundleServiceAccessor<T> {
    private static final Log LOGGER = Log.with(BundleServiceAccessor.class);


    /**
     * The fully qualified class name serves both for loading the class and as the key for the
     * service reference.
     */
    private final String clazzName;

    public BundleServiceAccessor(final String aClazzName) {
        this.clazzName = aClazzName;
    }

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
        // This is the version of the bundle that defines the looked-up class, not the version of
        // this accessor's own bundle.
        return context.getBundle().getVersion();
    }

    @SuppressWarnings("unchecked")
	private T getService() {
        Class<T> clazz = getClazz();
        BundleContext context = getBundleContext(clazz);
        if (context == null) {
			return null;
		}

		try {
			// Errors from the lookup or the cast, such as a service of another type, are caught
			// below and end in an absent result.
			final ServiceReference serviceReference = context.getServiceReference(clazzName);
			return clazz.cast(context.getService(serviceReference));
		} catch (Exception ex) {
            String msg = "Unable to resolve service for '" + clazzName + "'.";
            LOGGER.warn(msg);
            LOGGER.exception(ex, Log.LogLevel.WARN);
            return null;
		}
	}

    @SuppressWarnings("unchecked")
    private Class<T> getClazz() {
        try {
			// The class is found only if this bundle's class loader can see it, so a
			// ClassNotFoundException means the providing bundle is not available.
			return (Class<T>) this.getClass().getClassLoader().loadClass(clazzName);
		} catch (ClassNotFoundException ex1) {
            String msg = "Class '" + clazzName + "' cannot be loaded. Containing bundle not available.";
            LOGGER.warn(msg);
            return null;
		} catch (Exception ex) {
            String msg = "Class '" + clazzName + "' cannot be loaded. Unknown cause.";
            LOGGER.warn(msg);
            LOGGER.exception(ex, Log.LogLevel.WARN);
            return null;
		}
    }

    private BundleContext getBundleContext(final Class<T> clazz) {
        if (clazz == null) {
            return null;
        }

        try {
            // FrameworkUtil.getBundle returns null for a class not loaded by a bundle, and the
            // resulting exception is caught below; getBundleContext may also return null for a
            // bundle that is not started.
            Bundle containingBundle = FrameworkUtil.getBundle(clazz);
            return containingBundle.getBundleContext();
        } catch (Exception ex) {
            String msg = "Bundle context for '" + clazzName + "' cannot be loaded.";
            LOGGER.warn(msg);
            LOGGER.exception(ex, Log.LogLevel.WARN);
            return null;
        }
    }
}
