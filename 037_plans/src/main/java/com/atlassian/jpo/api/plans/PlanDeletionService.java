package com.atlassian.jpo.api.plans;

/**
 * The service that the second-generation planning plug-in exports to delete a plan.
 */
public interface PlanDeletionService {

    void deletePlan(long planId);
}
