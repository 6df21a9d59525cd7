/*
 * Keeps one calculation per plan id and starts a new one only when the plan's scheduling version
 * differs from the stored calculation's. triggerSolution builds the plan, compares versions,
 * cancels the previous calculation, starts a new one and stores it in the map. getSolutionForPlan
 * reads from that map. Every public method synchronizes on this instance, which guards the
 * HashMap.
 */
package com.alnono.roadmap.common.scheduling;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.FullContentSchedulingPlan;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.extensions.threading.ThreadPoolExtension;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;

import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Scheduling
{

    private final CalculationExecutor calculationExecutor;

    private final SchedulingPlanFactory schedulingPlanFactory;

    private final CalculationVitalityHandler vitalityHandler;

    private final PluginCalculationProcessProvider calculationProcessProvider;

    private final Map<String, Calculation> planIdToCalculationMap;

    @Autowired
    public Scheduling(ThreadPoolExtension threadPoolExtension, SchedulingPlanFactory schedulingPlanFactory,
                      FeatureExtension featureExtension, CalculationVitalityHandler vitalityHandler, MetaDataUtils metaDataUtils, ActiveObjectsUtilities activeObjectsUtilities)
    {
        // The executor and process provider are built here from the injected collaborators, and
        // every calculation started by this instance shares them.
        this.calculationExecutor = new LocalCalculationExecutor(threadPoolExtension);
        this.schedulingPlanFactory = schedulingPlanFactory;
        this.vitalityHandler = vitalityHandler;
        this.calculationProcessProvider = new PluginCalculationProcessProvider(featureExtension, metaDataUtils, activeObjectsUtilities);
        this.planIdToCalculationMap = Maps.newHashMap();
    }

    public synchronized Optional<Calculation> getSolutionForPlan(String planId)
    {
        return Optional.fromNullable(planIdToCalculationMap.get(planId));
    }

    public synchronized void triggerSolution(String planId) throws Exception
    {
        FullContentSchedulingPlan plan = schedulingPlanFactory.create(planId);

        Optional<Calculation> previous = getSolutionForPlan(planId);

        // ObjectUtils.compare treats two null versions as equal, so null on both sides counts as
        // unchanged. A stored version 5 against a new 6 cancels and restarts the calculation,
        // while 5 against 5 keeps the existing one.
        if (!previous.isPresent() || ObjectUtils.compare(previous.get().getSchedulingVersion(), plan.getSchedulingVersion()) != 0)
        {
            if (previous.isPresent())
            {
                previous.get().cancel();
            }

            Calculation calculation = new Calculation(this.calculationExecutor, this.calculationProcessProvider, this.vitalityHandler, plan);

            // calculate returns as soon as the task is submitted and its latch is ignored here, so
            // triggerSolution does not wait for the result.
            calculation.calculate();

            planIdToCalculationMap.put(planId, calculation);
        }
    }

    /**
     * This only drops the map's references; calculations that are still running are not cancelled
     * by this method.
     */
    public synchronized void clearAllResults()
    {
        planIdToCalculationMap.clear();
    }

}
