package com.atlassian.jpo.api.plans;

import java.util.Set;

/**
 * The service that the second-generation planning plug-in exports to list its plans.
 */
public interface PlanListingService {

    Set<Plan> getPlans(Set<Long> ids);

    Set<Plan> getAllPlans();
}
