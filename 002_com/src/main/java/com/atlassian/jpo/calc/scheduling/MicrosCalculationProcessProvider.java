/*
 * Provides the local calculation process for CalculationMode.Micros. The feature settings given at
 * construction are passed into every LocalCalculationProcess that create builds. The plan,
 * calculation id and vitality handler come from each caller.
 */
package com.atlassian.jpo.calc.scheduling;

import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.scheduling.CalculationMode;
import com.alnono.roadmap.common.scheduling.CalculationProcess;
import com.alnono.roadmap.common.scheduling.CalculationProcessProvider;
import com.alnono.roadmap.common.scheduling.CalculationVitalityHandler;
import com.alnono.roadmap.common.scheduling.LocalCalculationProcess;
import com.alnono.roadmap.common.scheduling.common.SchedulingFeatureSettings;

public class MicrosCalculationProcessProvider implements CalculationProcessProvider<SchedulingPlan>
{
    private final SchedulingFeatureSettings features;

    public MicrosCalculationProcessProvider(final SchedulingFeatureSettings features)
    {
        this.features = features;
    }

    @Override
    public CalculationProcess create(final SchedulingPlan schedulingPlan, final String calculationId, final CalculationVitalityHandler vitalityHandler)
    {
        // A new process object is built on every call and nothing is cached, so each calculation
        // id gets its own process.
        return new LocalCalculationProcess(schedulingPlan, calculationId, features, vitalityHandler);
    }

    @Override
    public CalculationMode getMode()
    {
        return CalculationMode.Micros;
    }
}
