/*
 * Runs one ServiceOutcomeHandlerAction against an Agile service fetched through
 * BundleServiceAccessor. OutcomeCallback calls the service and checks the outcome. A valid outcome
 * has its value mapped by the action; an invalid one goes to the action's error handling.
 * forServiceAccessor then sorts any failure into one of the two Agile exceptions.
 */
package com.atlassian.jpo.agile.api.service;

import com.atlassian.greenhopper.service.ServiceOutcome;
import com.atlassian.jpo.agile.api.AgileNotAvailableException;
import com.atlassian.jpo.agile.api.AgileServiceOutcomeException;

import org.osgi.framework.BundleContext;

/**
 * Calls an Agile service, found by its interface name, that answers with a {@link ServiceOutcome}.
 */
public class BundleServiceServiceOutcomeHandler {

    private final BundleContext bundleContext;
    private final String serviceName;

    public BundleServiceServiceOutcomeHandler(BundleContext bundleContext, String serviceName) {
        this.bundleContext = bundleContext;
        this.serviceName = serviceName;
    }

    /**
     * Outcome errors go to the action's error handling; any other failure becomes
     * AgileNotAvailableException.
     */
    public <TService, TOutcome, TValue, TResult> TResult forServiceAccessor(
            final ServiceOutcomeHandlerAction<TService, TOutcome, TValue, TResult> action)
            throws AgileServiceOutcomeException, AgileNotAvailableException {
        try {
            return new BundleServiceAccessor<TService>(bundleContext, serviceName)
                    .perform(new OutcomeCallback<TService, TOutcome, TValue, TResult>(action));
        } catch (AgileServiceOutcomeException ex) {
            throw ex;
        } catch (Exception ex) {
            // Everything else, including an unregistered service or an exception thrown by the
            // action's service call, is reported as the Agile plug-in being unavailable.
            throw new AgileNotAvailableException(ex);
        }
    }

    static class OutcomeCallback<TService, TOutcome, TValue, TResult> implements ServiceCallback<TService, TResult> {

        private final ServiceOutcomeHandlerAction<TService, TOutcome, TValue, TResult> action;

        OutcomeCallback(ServiceOutcomeHandlerAction<TService, TOutcome, TValue, TResult> action) {
            this.action = action;
        }

        @Override
        @SuppressWarnings("unchecked")
        public TResult perform(TService service) throws Exception {
            TOutcome outcome = action.getServiceOutcome(service);
            // Every TOutcome is treated as a ServiceOutcome. An outcome of any other type fails
            // here with ClassCastException, which ends up as AgileNotAvailableException.
            ServiceOutcome<?> serviceOutcome = (ServiceOutcome<?>) outcome;
            if (serviceOutcome.isValid()) {
                return action.getResult((TValue) serviceOutcome.getValue());
            }
            // By default handleErrors throws AgileServiceOutcomeException, but an action may
            // override it to turn expected errors into a result, for example with hasSingleError.
            return action.handleErrors(outcome);
        }
    }
}
