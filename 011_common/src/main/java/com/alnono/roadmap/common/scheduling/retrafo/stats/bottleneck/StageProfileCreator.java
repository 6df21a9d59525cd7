/*
 * Builds an ordered profile for every specified stage of one item schedule, pairing a "done" step
 * function with an "eligible" step function over the schedule's time range. The done function
 * counts the stage's own assigned work from each assignment's start. The eligible function follows
 * the previous stage's progress, scaled to this stage's amount. For the first stage it is the full
 * amount from the release time onward. StepFunctionCreator does all accumulation over assignments
 * and can be passed in through the package-private constructor.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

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

class StageProfileCreator {

    private final StepFunctionCreator stepFunctionCreator;

    public StageProfileCreator() {
        this(new StepFunctionCreator());
    }

    StageProfileCreator(StepFunctionCreator stepFunctionCreator) {
        this.stepFunctionCreator = stepFunctionCreator;
    }

    public LinkedHashMap<IProcessingStage, IUnstructuredStageProfile> calculateStageProfiles(IUnstructuredItemSchedule schedule,
            IProcessingDefinition processingDefinition) {
        Set<IWorkAssignment> workAssignments = schedule.getWorkAssignments();
        IAggregatedWorkPackage workPackage = schedule.getAggregatedWorkPackage();

        List<IProcessingStage> stages = workPackage.getSpecifiedStages();
        // A LinkedHashMap keeps the profiles in the stage order returned by getSpecifiedStages.
        LinkedHashMap<IProcessingStage, IUnstructuredStageProfile> stageProfiles = Maps.newLinkedHashMap();

        for (IProcessingStage stage : stages) {
            Set<IResourceType> stageTypes = stage.getResourceTypes();

            // Each assignment of a stage type adds its units from its start through the schedule
            // end; e.g. 3 units starting at step 2 and 5 at step 4 give 0,0,3,3,8,8,... .
            IBoundedDiscreteStepFunction stageDone = stepFunctionCreator.addAmountsOnStart(stageTypes, workAssignments,
                    schedule.getEnd());
            IBoundedDiscreteStepFunction stageEligible = createEligibleFunction(schedule, workPackage, stage,
                    processingDefinition.isStageTransitionEnforced());

            // Every stage profile receives the same minimum load per sprint from the processing
            // definition.
            IUnstructuredStageProfile stageProfile = new UnstructuredStageProfile(stageDone, stageEligible,
                    processingDefinition.getMinLoadPerSprint());
            stageProfiles.put(stage, stageProfile);
        }

        return stageProfiles;
    }

    private IBoundedDiscreteStepFunction createEligibleFunction(IUnstructuredItemSchedule schedule,
            IAggregatedWorkPackage workPackage, IProcessingStage stage, boolean stageTransitionEnforced) {
        // An absent previous stage marks the first stage, which takes the else branch below.
        Optional<IProcessingStage> previousStage = workPackage.getPreviousStage(stage);

        IBoundedDiscreteStepFunction stageEligible;
        if (previousStage.isPresent()) {
            Set<IResourceType> prevStageTypes = previousStage.get().getResourceTypes();

            // With transition enforced, previous-stage work only counts from the step after its
            // assignment ends; otherwise it counts from its start, so this stage may overlap the
            // previous one.
            if (stageTransitionEnforced) {
                stageEligible = stepFunctionCreator.addAmountsAfterEnd(prevStageTypes, schedule.getWorkAssignments(),
                        schedule.getEnd());
            } else {
                stageEligible = stepFunctionCreator.addAmountsOnStart(prevStageTypes, schedule.getWorkAssignments(),
                        schedule.getEnd());
            }

            // Converts previous-stage work into this stage's units; e.g. amounts 10 and 5 give
            // factor 0.5, so 4 finished previous units make 2 units eligible. Both stages must
            // have a work package, since get() on an absent Optional throws.
            float factor = workPackage.getWorkPackageForStage(stage).get().getAmount()
                    / workPackage.getWorkPackageForStage(previousStage.get()).get().getAmount();
            stageEligible.multiply(factor);
        } else {
            // The first stage has no predecessor to wait on, so its whole amount counts as
            // eligible from release time through the schedule end.
            float stageAmount = workPackage.getWorkPackageForStage(stage).get().getAmount();
            stageEligible = new BoundedDiscreteStepFunction(schedule.getEnd());
            stageEligible.addBetween(schedule.getReleaseTime(), schedule.getEnd(), stageAmount);
        }

        return stageEligible;
    }

}
