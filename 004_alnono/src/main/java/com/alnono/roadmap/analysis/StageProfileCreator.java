package com.alnono.roadmap.analysis;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Builds one profile per specified stage of a schedule's aggregated work package, pairing the
 * amount done with the amount eligible at each time step.
 */
class StageProfileCreator {

    private final StepFunctionCreator stepFunctionCreator;

    public StageProfileCreator() {
        this(new StepFunctionCreator());
    }

    StageProfileCreator(StepFunctionCreator stepFunctionCreator) {
        this.stepFunctionCreator = stepFunctionCreator;
    }

    public LinkedHashMap<IProcessingStage, IUnstructuredStageProfile> calculateStageProfiles(
            IUnstructuredItemSchedule schedule,
            IProcessingDefinition processingDefinition) {
        Set<IWorkAssignment> workAssignments = schedule.getWorkAssignments();
        IAggregatedWorkPackage workPackage = schedule.getAggregatedWorkPackage();
        List<IProcessingStage> stages = workPackage.getSpecifiedStages();
        // Linked map keeps stages in getSpecifiedStages order; getStageProfileForType returns the
        // first stage that holds a type, so this order decides which profile a type gets.
        LinkedHashMap<IProcessingStage, IUnstructuredStageProfile> stageProfiles = Maps.newLinkedHashMap();
        for (IProcessingStage stage : stages) {
            Set<IResourceType> stageTypes = stage.getResourceTypes();
            // Each assignment counts in full from its start step, so work in progress already
            // counts as done for the stage.
            IBoundedDiscreteStepFunction stageDone = stepFunctionCreator
                    .addAmountsOnStart(stageTypes, workAssignments, schedule.getEnd());
            IBoundedDiscreteStepFunction stageEligible = createEligibleFunction(schedule, workPackage, stage,
                    processingDefinition.isStageTransitionEnforced());
            IUnstructuredStageProfile stageProfile =
                    new UnstructuredStageProfile(stageDone, stageEligible, processingDefinition.getMinLoadPerSprint());
            stageProfiles.put(stage, stageProfile);
        }
        return stageProfiles;
    }

    private IBoundedDiscreteStepFunction createEligibleFunction(IUnstructuredItemSchedule schedule,
            IAggregatedWorkPackage workPackage, IProcessingStage stage, boolean stageTransitionEnforced) {
        // For each stage, eligible - done stands for the eligible amount of the stage, eligible is the done function of
        // the previous stage
        IBoundedDiscreteStepFunction stageEligible;
        // With no previous stage, the stage is treated as the first one.
        Optional<IProcessingStage> previousStage = workPackage.getPreviousStage(stage);
        if (previousStage.isPresent()) {
            Set<IResourceType> prevStageTypes = previousStage.get().getResourceTypes();
            // add all work assignments of the previous stage, after their end if the stage transition is enforced,
            // otherwise on their start
            if (stageTransitionEnforced) {
                // With an enforced transition, previous-stage work becomes eligible only from the
                // step after it ends.
                stageEligible = stepFunctionCreator
                        .addAmountsAfterEnd(prevStageTypes, schedule.getWorkAssignments(), schedule.getEnd());
            } else {
                stageEligible = stepFunctionCreator
                        .addAmountsOnStart(prevStageTypes, schedule.getWorkAssignments(), schedule.getEnd());
            }
            // and multiply it with the percentage the second state has compared to the first state
            float factor = workPackage.getWorkPackageForStage(stage).get()
                    .getAmount() / workPackage.getWorkPackageForStage(previousStage.get()).get().getAmount();
            stageEligible.multiply(factor);
        } else {
            // for the first stage, everything is eligible for introducing, so fill the step function up from the release
            // time
            float stageAmount = workPackage.getWorkPackageForStage(stage).get().getAmount();
            // Bound is the schedule end, matching the done function, as UnstructuredStageProfile
            // requires.
            stageEligible = new BoundDiscreteStepFunction(schedule.getEnd());
            stageEligible.addBetween(schedule.getReleaseTime(), schedule.getEnd(), stageAmount);
        }
        return stageEligible;
    }


}
