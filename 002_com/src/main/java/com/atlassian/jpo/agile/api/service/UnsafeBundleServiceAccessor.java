/*
 * Fetches a Spring bean from another plugin's bundle and runs a callback with it. perform first
 * finds the bundle whose Atlassian-Plugin-Key header equals pluginKey. Among that bundle's
 * registered services it then takes the one advertising ApplicationContext, gets that context and
 * looks up the bean by beanName. It passes the bean to the callback and releases the service
 * reference afterwards.
 */
package com.atlassian.jpo.agile.api.service;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.springframework.context.ApplicationContext;

public class UnsafeBundleServiceAccessor<T>
{

    /**
     * Standard OSGi service property that lists the type names a service is registered under.
     */
    private static final String OBJECT_CLASS_PROPERTY = "objectClass";
    private static final String APPLICATION_CONTEXT_CLASS = "org.springframework.context.ApplicationContext";
    private static final Log LOGGER = Log.with(UnsafeBundleServiceAccessor.class);

    private final BundleContext bundleContext;
    private final String pluginKey;
    private final String beanName;

    public UnsafeBundleServiceAccessor(BundleContext bundleContext, String pluginKey, String beanName) {
        this.bundleContext = bundleContext;
        this.pluginKey = pluginKey;
        this.beanName = beanName;
    }

    public <U> U perform(final ServiceCallback<T, U> callback) throws Exception {
        Bundle bundle = findBundleForPlugin();

        // If no bundle carried the key, findBundleForPlugin returned null and this line throws
        // NullPointerException.
        ServiceReference[] registeredServices = bundle.getRegisteredServices();

        // the plugin's Spring application context, from which the bean is fetched by name
        ServiceReference serviceReference = Iterables.find(Lists.newArrayList(registeredServices), new Predicate<ServiceReference>() {
            @Override
            public boolean apply(ServiceReference serviceReference) {
                final Object objectClass = serviceReference.getProperty(OBJECT_CLASS_PROPERTY);
                // Services whose objectClass is not a String array are skipped; if no service
                // matches, Iterables.find throws NoSuchElementException to the caller.
                if (objectClass instanceof String[])
                {
                    final String[] objectClasses = (String[]) objectClass;

                    return Iterables.contains(Lists.newArrayList(objectClasses), APPLICATION_CONTEXT_CLASS);
                }

                return false;
            }
        });

        U retVal = null;
        try
        {
            ApplicationContext applicationContext =  (ApplicationContext)bundleContext.getService(serviceReference);
            // The cast to T is unchecked, so a bean of another type fails only where the callback
            // uses it as T.
            final T service = (T) applicationContext.getBean(beanName);
            retVal = callback.perform(service);
        }
        finally
        {
            // Releases the reference taken by getService even when the bean lookup or the callback
            // throws.
            bundleContext.ungetService(serviceReference);
        }
        return retVal;
    }

    private Bundle findBundleForPlugin() {
        List<Bundle> bundles = Lists.newArrayList(bundleContext.getBundles());

        return findBundleForPlugin(bundles);
    }

    private Bundle findBundleForPlugin(Iterable<Bundle> bundles) {
        return Iterables.find(bundles, new Predicate<Bundle>() {
            @Override
            public boolean apply(Bundle b) {
                return pluginKey.equals(b.getHeaders().get("Atlassian-Plugin-Key"));
            }
        }, null);
    }

}
