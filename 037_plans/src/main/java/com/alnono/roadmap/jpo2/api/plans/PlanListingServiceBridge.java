/*
 * Reads plans either for a set of ids or all at once, reporting an unreachable plug-in apart from
 * other failures.
 */
package com.alnono.roadmap.jpo2.api.plans;

import com.atlassian.jpo.apis.plugins.PluginNotAvailableException;
import com.alnono.roadmap.jpo2.api.Portfolio2Exception;

import java.util.Set;

public interface PlanListingServiceBridge {

    Set<Plan> getPlans(Set<Long> ids) throws Portfolio2Exception, PluginNotAvailableException;

    Set<Plan> getAllPlans() throws PluginNotAvailableException, Portfolio2Exception;
}
