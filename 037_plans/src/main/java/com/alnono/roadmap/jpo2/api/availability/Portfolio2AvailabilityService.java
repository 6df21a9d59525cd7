/*
 * Reports whether the planning plug-in's plan listing service is registered in OSGi, by asking the
 * injected bundle context for a service reference.
 */
package com.alnono.roadmap.jpo2.api.availability;

import com.atlassian.jpo.api.plans.PlanListingService;

import org.osgi.framework.BundleContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Tells whether the second-generation planning plug-in is there, i.e. exports its plan service.
 */
@Component
public class Portfolio2AvailabilityService {

    private final BundleContext bundleContext;

    @Autowired
    public Portfolio2AvailabilityService(BundleContext bundleContext) {
        this.bundleContext = bundleContext;
    }

    public boolean isAvailable() {
        // Only the reference is looked up and the service itself is never fetched, so nothing has
        // to be released with ungetService.
        return bundleContext.getServiceReference(PlanListingService.class.getName()) != null;
    }
}
