package com.alnono.roadmap.common.scheduling.trafo.settings;

/**
 * How many days ahead the scheduler plans.
 */
interface PlanningHorizonProvider {

    int getPlanningHorizonInDays();
}
