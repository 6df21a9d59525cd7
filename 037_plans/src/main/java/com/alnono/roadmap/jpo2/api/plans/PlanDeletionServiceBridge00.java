/*
 * Deletes a plan by id by getting a PlanDeletionService through a bundle service accessor and
 * calling it inside a callback. Any exception raised while creating the accessor or running the
 * callback is passed to ExceptionHandler.
 */
package com.alnono.roadmap.jpo2.api.plans;

import com.atlassian.jpo.api.plans.PlanDeletionService;
import com.atlassian.jpo.apis.SupportedVersions;
import com.atlassian.jpo.apis.plugins.PluginNotAvailableException;
import com.atlassian.jpo.apis.plugins.access.BundleServiceAccessor;
import com.atlassian.jpo.apis.plugins.access.BundleServiceAccessorProvider;
import com.atlassian.jpo.apis.plugins.access.ServiceCallback;
import com.alnono.roadmap.jpo2.api.Portfolio2Exception;
import com.alnono.roadmap.jpo2.api.common.ExceptionHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.alnono.roadmap.jpo2.api.plans.PlanDeletionServiceBridge00")
@SupportedVersions(all = true)
public class PlanDeletionServiceBridge00 implements PlanDeletionServiceBridge {

    /**
     * Source of service accessors; each deletePlan call creates a new accessor from it rather than
     * keeping one in a field.
     */
    private final BundleServiceAccessorProvider bundleServiceAccessorProvider;

    @Autowired
    public PlanDeletionServiceBridge00(BundleServiceAccessorProvider bundleServiceAccessorProvider) {
        this.bundleServiceAccessorProvider = bundleServiceAccessorProvider;
    }

    @Override
    public void deletePlan(final long planId) throws PluginNotAvailableException, Portfolio2Exception {
        try {
            BundleServiceAccessor<PlanDeletionService> serviceAccessor = bundleServiceAccessorProvider
                    .createServiceAccessor(PlanDeletionService.class);
            // The callback has no result to give back, so it is typed Void and returns null;
            // planId is final so the anonymous class can capture it.
            serviceAccessor.perform(new ServiceCallback<PlanDeletionService, Void>() {
                @Override
                public Void perform(PlanDeletionService planDeletionService) throws Exception {
                    planDeletionService.deletePlan(planId);
                    return null;
                }
            });
        } catch (Exception e) {
            // The handler's return value is discarded because deletePlan returns nothing.
            ExceptionHandler.<Void> handleException(e);
        }
    }

}
