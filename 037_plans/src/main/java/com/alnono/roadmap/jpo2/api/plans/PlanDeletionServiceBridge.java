/*
 * Deletes one plan by id, reporting an unreachable plug-in apart from other failures.
 */
package com.alnono.roadmap.jpo2.api.plans;

import com.atlassian.jpo.apis.plugins.PluginNotAvailableException;
import com.alnono.roadmap.jpo2.api.Portfolio2Exception;

public interface PlanDeletionServiceBridge {

    void deletePlan(long planId) throws PluginNotAvailableException, Portfolio2Exception;
}
