/*
 * Keeps one step function per processing stage that gives how much of that stage's work may be
 * scheduled at each time step. createInstance gives the first stage its full demand from the
 * problem's lower time bound on, and gives every later stage zero. Each reported piece of done
 * work is removed from its stage's function, and the successor's share from the
 * FreedWorkCalculator is added from the freed time step on. getTimestepForEligible searches these
 * functions for a step with enough eligible work.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.state;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.IMutableAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.IUnstructuredItemSchedulingProblem;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IMutableDiscreteStepFunction;
import com.alnono.util.function.IntegerInterval;
import com.alnono.util.function.StepFunctionArrayListImpl;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

class EligibleWorkTracker {

    final IAggregatedWorkPackage inputPackage;
    final int upperTimeBound;
    final boolean stageTransitionEnforced;
    private final FreedWorkCalculator freedWorkCalculator;
    /**
     * Changed in place by updateAndGetFreedTimeStep; createInstance adds one entry for each
     * specified stage.
     */
    final Map<IProcessingStage, IMutableDiscreteStepFunction> eligibleWorkFunctions;

    EligibleWorkTracker(Map<IProcessingStage, IMutableDiscreteStepFunction> eligibleWorkFunctions, IAggregatedWorkPackage inputPackage,
            int upperTimeBound, boolean stageTransitionEnforced, FreedWorkCalculator freedWorkCalculator) {
        this.eligibleWorkFunctions = eligibleWorkFunctions;
        this.inputPackage = inputPackage;
        this.upperTimeBound = upperTimeBound;
        this.stageTransitionEnforced = stageTransitionEnforced;
        this.freedWorkCalculator = freedWorkCalculator;
    }

    /**
     * Returns the step that the function's getXWhereYGeq search finds for minimumValue from 0,
     * paired with the function's value there. It is absent when the search finds no step.
     */
    Optional<EligibleEntry> getTimestepForEligible(double minimumValue, IProcessingStage stage) {
        IMutableDiscreteStepFunction eligibilityFunction = eligibleWorkFunctions.get(stage);
        Optional<Integer> eligibleTimeStep = eligibilityFunction.getXWhereYGeq(minimumValue, 0);

        if (!eligibleTimeStep.isPresent()) {
            return Optional.absent();
        } else {
            double amount = eligibilityFunction.getAt(eligibleTimeStep.get());
            EligibleEntry entry = new EligibleEntry(eligibleTimeStep.get(), amount);
            return Optional.of(entry);
        }
    }

    Optional<Integer> updateAndGetFreedTimeStep(IProcessingStageWorkPackage doneWork, IIntegerInterval workInterval,
            IMutableAggregatedWorkPackage openPackage) {
        IProcessingStage doneStage = doneWork.getProcessingStage();
        double doneAmount = doneWork.getAmount();
        IMutableDiscreteStepFunction eligibilityFunction = eligibleWorkFunctions.get(doneStage);
        // The completed amount stops being eligible at every step up to the upper bound, not only
        // after the work interval, so later searches cannot offer it again.
        eligibilityFunction.add(new IntegerInterval(0, upperTimeBound), -doneAmount);

        // openPackage must already have doneWork deducted. The calculator checks whether the done
        // stage is still open to choose between a proportional share and all open successor work.
        Optional<Entry<IProcessingStage, Double>> nextStage = freedWorkCalculator.calculateFreedForStage(doneStage, doneAmount,
                openPackage);

        if (nextStage.isPresent()) {
            double freedForStage = nextStage.get().getValue();
            IProcessingStage freedStage = nextStage.get().getKey();
            IMutableDiscreteStepFunction freeEligibilityFunction = eligibleWorkFunctions.get(freedStage);

            // With transitions enforced, work over steps 3..5 frees the successor from step 6;
            // otherwise it frees it from step 3, the same step its predecessor started.
            int freedTimeStep = calculateFreedTimeStep(workInterval);
            freeEligibilityFunction.add(new IntegerInterval(freedTimeStep, upperTimeBound), freedForStage);
            return Optional.of(freedTimeStep);
        }
        return Optional.absent();
    }

    private int calculateFreedTimeStep(IIntegerInterval workInterval) {
        int end = workInterval.getEnd();
        if (stageTransitionEnforced) {
            return end + 1;
        } else {
            return workInterval.getStart();
        }
    }

    static EligibleWorkTracker createInstance(IUnstructuredItemSchedulingProblem problem, int upperTimeBound) {
        Map<IProcessingStage, IMutableDiscreteStepFunction> functions = Maps.newHashMap();
        List<IProcessingStage> specifiedStages = problem.getWorkDemand().getSpecifiedStages();
        // Needs at least one specified stage, and a work package for the first one.
        IProcessingStage firstStage = specifiedStages.get(0);
        double firstStageDemand = problem.getWorkDemand().getWorkPackageForStage(firstStage).get().getAmount();

        StepFunctionArrayListImpl firstFunction = new StepFunctionArrayListImpl(firstStageDemand);
        // Cancels the first stage's demand before the lower bound: with demand 20 and lower bound
        // 4, steps 0..3 hold 0 and later steps hold 20. The length check skips this when no step
        // lies before the bound.
        IntegerInterval offset = new IntegerInterval(0, problem.getLowerTimeBound() - 1);
        if (offset.getLength() > 0) {
            firstFunction.add(offset, -firstStageDemand);
        }
        functions.put(firstStage, firstFunction);

        // Later stages only gain eligible work when their predecessor's done work frees some.
        for (int i = 1; i < specifiedStages.size(); i++) {
            functions.put(specifiedStages.get(i), new StepFunctionArrayListImpl(0d));
        }

        EligibleWorkTracker instance = new EligibleWorkTracker(functions, problem.getWorkDemand(), upperTimeBound,
                problem.isStageTransitionEnforced(), FreedWorkCalculator.createInstance(problem.getWorkDemand()));

        return instance;
    }
}
