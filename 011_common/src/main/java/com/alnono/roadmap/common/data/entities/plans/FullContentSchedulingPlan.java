package com.alnono.roadmap.common.data.entities.plans;

/**
 * A plan read in full from the plug-in's store, with the plug-in's whole plan configuration.
 */
public interface FullContentSchedulingPlan extends SchedulingPlan {

    @Override
    IPlanConfiguration getPlanConfiguration();
}
