/*
 * Runs one call against a service from another bundle and turns its failures into the agile
 * exceptions. perform wraps the caller's Action in a ServiceCallback, which a
 * BundleServiceAccessor runs against the service it finds by name. The callback casts the action's
 * result to ServiceResult and passes any errors to AgileServiceOutcomeExceptionFactory, and the
 * outer catches then sort whatever is thrown.
 */
package com.atlassian.jpo.agile.api.service;

import com.atlassian.greenhopper.service.ServiceResult;
import com.atlassian.jpo.agile.api.AgileNotAvailableException;
import com.atlassian.jpo.agile.api.AgileServiceOutcomeException;

import org.osgi.framework.BundleContext;

/**
 * Calls a service bundle and checks the returned objects for errors set through
 * {@link ServiceResult}.
 */
public class BundleServiceServiceResultHandler
{

    private final BundleContext bundleContext;
    private final String serviceName;

    public BundleServiceServiceResultHandler(BundleContext bundleContext, String serviceName)
    {
        this.bundleContext = bundleContext;
        this.serviceName = serviceName;
    }

    public <TService, TServiceResult> void perform(final Action<TService, TServiceResult> action) throws AgileServiceOutcomeException, AgileNotAvailableException
    {
        try
        {
            final BundleServiceAccessor<TService> serviceAccessor = new BundleServiceAccessor<TService>(bundleContext, serviceName);

            serviceAccessor.perform(new ServiceCallback<TService, Void>()
            {
                @Override
                public Void perform(TService service) throws Exception
                {
                    // A null result reaches hasErrors and fails with NullPointerException, and a
                    // result that is not a ServiceResult fails the cast below; both end up as
                    // AgileNotAvailableException.
                    TServiceResult serviceResult = action.getServiceResult(service);

                    ServiceResult serviceResultCasted = (ServiceResult) serviceResult; //ClassCastException nonsense

                    if (hasErrors(serviceResultCasted))
                    {
                        AgileServiceOutcomeExceptionFactory.throwException(serviceResultCasted.getErrors());
                    }

                    return null;
                }
            });
        }
        catch (AgileServiceOutcomeException ex)
        {
            // Caught ahead of the general catch so that error outcomes from the service keep their
            // type instead of being wrapped as unavailability.
            throw ex;
        }
        catch (Exception ex)
        {
            throw new AgileNotAvailableException(ex);
        }
    }

    private boolean hasErrors(ServiceResult serviceResultCasted)
    {
        return serviceResultCasted.getErrors() != null && serviceResultCasted.getErrors().hasErrors();
    }

    public interface Action<TService, TServiceResult>
    {
        TServiceResult getServiceResult(TService service);
    }
}
