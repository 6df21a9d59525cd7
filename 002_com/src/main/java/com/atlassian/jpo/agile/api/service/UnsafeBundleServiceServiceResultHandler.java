/*
 * Runs one call against a Spring bean of another plugin and turns its failures into the agile
 * exceptions. It follows the same flow as BundleServiceServiceResultHandler, except that the
 * service comes from an UnsafeBundleServiceAccessor, which locates the bundle by plugin key and
 * the bean by componentKey. The action's result is cast to ServiceResult, and any errors go to
 * AgileServiceOutcomeExceptionFactory.
 */
package com.atlassian.jpo.agile.api.service;

import com.atlassian.greenhopper.service.ServiceResult;
import com.atlassian.jpo.agile.api.AgileNotAvailableException;
import com.atlassian.jpo.agile.api.AgileServiceOutcomeException;

import org.osgi.framework.BundleContext;

/**
 * Calls a service bundle and unsafely calls methods that return objects that have an error set through
 * {@link ServiceResult}.
 */
public class UnsafeBundleServiceServiceResultHandler
{

    private final BundleContext bundleContext;
    private final String pluginKey;
    private final String componentKey;

    public UnsafeBundleServiceServiceResultHandler(BundleContext bundleContext, String pluginKey, String componentKey)
    {
        this.bundleContext = bundleContext;
        this.pluginKey = pluginKey;
        this.componentKey = componentKey;
    }

    public <TService, TServiceResult> void perform(final Action<TService, TServiceResult> action) throws AgileServiceOutcomeException, AgileNotAvailableException
    {
        try
        {
            // componentKey is passed as the accessor's bean name, so it must match the Spring bean
            // name inside that plugin.
            final UnsafeBundleServiceAccessor<TService> bundleServiceAccessor = new UnsafeBundleServiceAccessor<TService>(bundleContext, pluginKey, componentKey);

            bundleServiceAccessor.perform(new ServiceCallback<TService, Void>()
            {
                @Override
                public Void perform(TService service) throws Exception
                {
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
            throw ex;
        }
        catch (Exception ex)
        {
            // Everything else becomes AgileNotAvailableException, including a missing bundle, no
            // ApplicationContext service, a failed bean lookup or a failed cast of the result.
            throw new AgileNotAvailableException(ex);
        }
    }

    private boolean hasErrors(ServiceResult serviceResultCasted)
    {
        // getErrors is checked for null first, so a result with no error collection counts as
        // success.
        return serviceResultCasted.getErrors() != null && serviceResultCasted.getErrors().hasErrors();
    }

    public interface Action<TService, TServiceResult>
    {
        TServiceResult getServiceResult(TService service);
    }
}
