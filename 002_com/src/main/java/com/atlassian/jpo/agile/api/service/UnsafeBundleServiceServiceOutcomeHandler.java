package com.atlassian.jpo.agile.api.service;

import com.atlassian.jpo.agile.api.AgileNotAvailableException;
import com.atlassian.jpo.agile.api.AgileServiceOutcomeException;

import org.osgi.framework.BundleContext;

/**
 * Calls a bean, taken by name from another plug-in's Spring context, that answers with a service
 * outcome.
 */
public class UnsafeBundleServiceServiceOutcomeHandler {

    private final BundleContext bundleContext;
    private final String pluginKey;
    private final String beanName;

    public UnsafeBundleServiceServiceOutcomeHandler(BundleContext bundleContext, String pluginKey, String beanName) {
        this.bundleContext = bundleContext;
        this.pluginKey = pluginKey;
        this.beanName = beanName;
    }

    /**
     * Outcome errors go to the action's error handling; any other failure becomes
     * AgileNotAvailableException.
     */
    public <TService, TOutcome, TValue, TResult> TResult forServiceAccessor(
            final ServiceOutcomeHandlerAction<TService, TOutcome, TValue, TResult> action)
            throws AgileServiceOutcomeException, AgileNotAvailableException {
        try {
            return new UnsafeBundleServiceAccessor<TService>(bundleContext, pluginKey, beanName)
                    .perform(new BundleServiceServiceOutcomeHandler.OutcomeCallback<TService, TOutcome, TValue, TResult>(action));
        } catch (AgileServiceOutcomeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new AgileNotAvailableException(ex);
        }
    }
}
