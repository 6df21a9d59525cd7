/*
 * Builds a converter from a scheduling config. The planning unit is resolved once and turned into
 * an hours-per-unit factor. An anonymous transformer captures that factor and divides or
 * multiplies by it.
 */
package com.alnono.roadmap.common.scheduling.common;

import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.plans.SchedulingConfig;

/**
 * Picks the amount transformer for a plan's planning unit. A day counts as 8 working hours; hours
 * and story points pass unchanged.
 */
public final class TimeAmountTransformerFactory {

    static final float HOURS_PER_DAY = 8.0f;

    private TimeAmountTransformerFactory() {
    }

    public static TimeAmountTransformer create(SchedulingConfig config) {
        final PlanningUnit planningUnit = PlanningUnit.from(config.getPlanningUnit());
        // Only DAYS uses 8; every other unit gets 1, so 20 hours becomes 2.5 days but stays 20
        // otherwise.
        final float hoursPerUnit = planningUnit == PlanningUnit.DAYS ? HOURS_PER_DAY : 1.0f;
        return new TimeAmountTransformer() {
            @Override
            public PlanningUnit getPlanningUnit() {
                return planningUnit;
            }

            @Override
            public float getWorkInPlanningUnit(double hours) {
                // Divided in double and narrowed to float once; the two methods undo each other up
                // to float rounding.
                return (float) (hours / hoursPerUnit);
            }

            @Override
            public float getNormalizedWorkDemand(float value) {
                return value * hoursPerUnit;
            }
        };
    }
}
