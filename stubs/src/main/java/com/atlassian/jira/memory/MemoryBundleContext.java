/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The plug-in's view of the OSGi service registry: services registered by interface name. It answers
 * getServiceReference, getService, ungetService and getBundles (no other bundles are installed);
 * nothing else of the framework is here.
 */
public class MemoryBundleContext {

    private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();
    private final Map<String, ServiceReference> references = new ConcurrentHashMap<String, ServiceReference>();
    private final BundleContext bundleContext = proxy(BundleContext.class, new InvocationHandler() {
        @Override
        public Object invoke(final Object proxy, final Method method, final Object[] args) {
            final String name = method.getName();
            if ("getServiceReference".equals(name)) {
                final Object clazz = args[0];
                return references.get(clazz instanceof Class ? ((Class<?>) clazz).getName() : (String) clazz);
            }
            if ("getService".equals(name)) {
                for (Map.Entry<String, ServiceReference> reference : references.entrySet()) {
                    if (reference.getValue() == args[0]) {
                        return services.get(reference.getKey());
                    }
                }
                return null;
            }
            if ("ungetService".equals(name)) {
                // OSGi answers false when this bundle's use count for the service is zero; no
                // count is kept here, so any still-registered reference gives true.
                return references.containsValue(args[0]);
            }
            if ("getBundles".equals(name)) {
                // An OSGi framework lists every installed bundle, the system bundle included; this
                // always gives an empty array.
                return new Bundle[0];
            }
            return objectMethod(proxy, method, args);
        }
    });

    public void registerService(final String interfaceName, final Object service) {
        services.put(interfaceName, service);
        // The reference answers only equals, hashCode and toString; getProperty, getBundle and
        // every other ServiceReference method throw here.
        references.put(interfaceName, proxy(ServiceReference.class, new InvocationHandler() {
            @Override
            public Object invoke(final Object proxy, final Method method, final Object[] args) {
                return objectMethod(proxy, method, args);
            }
        }));
    }

    public void unregisterService(final String interfaceName) {
        services.remove(interfaceName);
        references.remove(interfaceName);
    }

    public BundleContext getBundleContext() {
        return bundleContext;
    }

    private static Object objectMethod(final Object proxy, final Method method, final Object[] args) {
        if ("equals".equals(method.getName())) {
            return proxy == args[0];
        }
        if ("hashCode".equals(method.getName())) {
            return System.identityHashCode(proxy);
        }
        if ("toString".equals(method.getName())) {
            return "Memory" + proxy.getClass().getInterfaces()[0].getSimpleName();
        }
        throw new UnsupportedOperationException("The in-memory host has no " + method.getName());
    }

    private static <T> T proxy(final Class<T> type, final InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(MemoryBundleContext.class.getClassLoader(), new Class<?>[] { type }, handler));
    }
}
