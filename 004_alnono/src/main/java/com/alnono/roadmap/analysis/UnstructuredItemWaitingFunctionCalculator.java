/*
 * Computes, for each resource type of an unstructured item's work package, how much work of that
 * type is waiting at each time step of the schedule. Stage profiles are built once per call
 * through StageProfileCreator, and a started-work function is built for each type through
 * StepFunctionCreator. The two are then combined step by step: the type's remaining need, capped
 * by the amount that the type's stage has eligible at that step.
 */
package com.alnono.roadmap.analysis;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class UnstructuredItemWaitingFunctionCalculator {

    /**
     * Both helpers hold only final fields, so one instance of each is reused across calls.
     */
    private final StepFunctionCreator stepFunctionCreator = new StepFunctionCreator();
    private final StageProfileCreator stageProfileCreator = new StageProfileCreator();

    /**
     * Returns a new map on every call, with one function per resource type of the package, each
     * bounded by the schedule end.
     */
    Map<IResourceType, IBoundedDiscreteStepFunction> getWaitingFunctions(
            IUnstructuredItemSchedule schedule, IProcessingDefinition processingDefinition) {
        Map<IResourceType, IBoundedDiscreteStepFunction> waitingFunctions = Maps.newHashMap();
        LinkedHashMap<IProcessingStage, IUnstructuredStageProfile> stageProfiles =
                stageProfileCreator.calculateStageProfiles(schedule, processingDefinition);
        Map<IResourceType, IBoundedDiscreteStepFunction> typeDoneFunctions = calculateTypeDoneFunctions(schedule);
        // we calculate, for each type, the done and progress function w.r.t. all stages
        int end = schedule.getEnd();
        IAggregatedWorkPackage workPackage = schedule.getAggregatedWorkPackage();
        Set<IResourceType> types = workPackage.getResourceTypes();
        PositivePrimitivesMap<IResourceType> typeAmounts = workPackage.getPositiveTypeAmounts();
        for (IResourceType type : types) {
            float typeNeeded = typeAmounts.get(type);
            IBoundedDiscreteStepFunction doneAndProgress = typeDoneFunctions.get(type);
            // The stage for a type is found by searching the profiles in stage order, so a type
            // listed in several stages uses the earliest one.
            IUnstructuredStageProfile stageProfile = getStageProfileForType(type, stageProfiles);
            IBoundedDiscreteStepFunction waitingFunction = new BoundDiscreteStepFunction(end);
            // The loop runs from 0 through end inclusive, which covers every step of a function
            // bounded by end.
            for (int i = 0; i <= end; i++) {
                float stageEligible = stageProfile.getEligibleStageAmount(i).get();
                float typeDone = doneAndProgress.getAt(i).get();
                // in case we overinfest, minimum is correct
                float typeWaiting = Math.min(typeNeeded - typeDone, stageEligible);
                // The stored value is min(need - started, eligible): with a need of 10 and 4
                // started, an eligible amount of 3 stores 3, and an eligible amount of 8 stores 6.
                waitingFunction.setAt(i, typeWaiting);
            }
            waitingFunctions.put(type, waitingFunction);
        }
        return waitingFunctions;
    }

    /**
     * Returns the profile of the first stage, in insertion order, whose resource types contain the
     * type, or null when no stage contains it.
     */
    private static IUnstructuredStageProfile getStageProfileForType(IResourceType type,
            LinkedHashMap<IProcessingStage, IUnstructuredStageProfile> stageProfiles) {
        for (Map.Entry<IProcessingStage, IUnstructuredStageProfile> stageEntry : stageProfiles.entrySet()) {
            if (stageEntry.getKey().getResourceTypes().contains(type)) {
                return stageEntry.getValue();
            }
        }
        return null;
    }

    private Map<IResourceType, IBoundedDiscreteStepFunction> calculateTypeDoneFunctions(IUnstructuredItemSchedule
            schedule) {
        Map<IResourceType, IBoundedDiscreteStepFunction> doneAndProgressFunctions = Maps.newHashMap();
        // Each function is built from a one-element type set, so only that type's assignments
        // count, from their start step onward.
        for (IResourceType type : schedule.getAggregatedWorkPackage().getPositiveTypeAmounts().keySet()) {
            IBoundedDiscreteStepFunction doneAndProgress = stepFunctionCreator
                    .addAmountsOnStart(Sets.newHashSet(type), schedule.getWorkAssignments(), schedule.getEnd());
            doneAndProgressFunctions.put(type, doneAndProgress);
        }
        return doneAndProgressFunctions;
    }

}
