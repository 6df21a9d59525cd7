/*
 * Fetches plans from a PlanListingService, either those matching a set of ids or all of them, and
 * turns each into a DefaultPlan holding only its id and title. Both methods take the same path:
 * create an accessor for the service, run a callback that queries it and converts the results, and
 * send any exception to ExceptionHandler, returning whatever that handler returns.
 */
package com.alnono.roadmap.jpo2.api.plans;

import com.atlassian.jpo.api.plans.PlanListingService;
import com.atlassian.jpo.apis.SupportedVersions;
import com.atlassian.jpo.apis.plugins.PluginNotAvailableException;
import com.atlassian.jpo.apis.plugins.access.BundleServiceAccessor;
import com.atlassian.jpo.apis.plugins.access.BundleServiceAccessorProvider;
import com.atlassian.jpo.apis.plugins.access.ServiceCallback;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.alnono.roadmap.jpo2.api.Portfolio2Exception;
import com.alnono.roadmap.jpo2.api.common.ExceptionHandler;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.alnono.roadmap.jpo2.api.plans.PlanListingServiceBridge00")
@SupportedVersions(all = true)
public class PlanListingServiceBridge00 implements PlanListingServiceBridge {

    /**
     * Shared by both methods; each call creates its own accessor from it.
     */
    private final BundleServiceAccessorProvider bundleServiceAccessorProvider;

    @Autowired
    public PlanListingServiceBridge00(BundleServiceAccessorProvider bundleServiceAccessorProvider) {
        this.bundleServiceAccessorProvider = bundleServiceAccessorProvider;
    }

    @Override
    public Set<Plan> getPlans(final Set<Long> ids) throws Portfolio2Exception, PluginNotAvailableException {
        try {
            BundleServiceAccessor<PlanListingService> serviceAccessor = bundleServiceAccessorProvider
                    .createServiceAccessor(PlanListingService.class);
            return serviceAccessor.perform(new ServiceCallback<PlanListingService, Set<Plan>>() {

                @Override
                public Set<Plan> perform(PlanListingService planListingService) throws Exception {
                    // The ids set goes to the service unchanged; which ids match, and what comes
                    // back for empty or unknown ids, is left to the service.
                    Set<com.atlassian.jpo.api.plans.Plan> portfolio2Plans = planListingService.getPlans(ids);
                    // Iterables.transform only builds a lazy view, so copying it into a HashSet
                    // here runs every conversion before perform returns, while the service is
                    // still in hand; for example, three plans from the service give a set of at
                    // most three DefaultPlans.
                    return Sets.newHashSet(Iterables.transform(portfolio2Plans,
                            new Function<com.atlassian.jpo.api.plans.Plan, Plan>() {
                                @Override
                                public Plan apply(com.atlassian.jpo.api.plans.Plan plan) {
                                    return new DefaultPlan(plan.getId(), plan.getTitle());
                                }
                            }));
                }
            });
        } catch (Exception e) {
            // The handler's result takes the place of the plan set when any step above throws.
            return ExceptionHandler.<Set<Plan>> handleException(e);
        }
    }

    @Override
    public Set<Plan> getAllPlans() throws PluginNotAvailableException, Portfolio2Exception {
        try {
            BundleServiceAccessor<PlanListingService> serviceAccessor = bundleServiceAccessorProvider
                    .createServiceAccessor(PlanListingService.class);
            return serviceAccessor.perform(new ServiceCallback<PlanListingService, Set<Plan>>() {

                @Override
                public Set<Plan> perform(PlanListingService planListingService) throws Exception {
                    // Same conversion as in getPlans, but over every plan the service lists rather
                    // than a chosen set of ids.
                    Set<com.atlassian.jpo.api.plans.Plan> portfolio2Plans = planListingService.getAllPlans();
                    return Sets.newHashSet(Iterables.transform(portfolio2Plans,
                            new Function<com.atlassian.jpo.api.plans.Plan, Plan>() {
                                @Override
                                public Plan apply(com.atlassian.jpo.api.plans.Plan plan) {
                                    return new DefaultPlan(plan.getId(), plan.getTitle());
                                }
                            }));
                }
            });
        } catch (Exception e) {
            return ExceptionHandler.<Set<Plan>> handleException(e);
        }
    }

}
