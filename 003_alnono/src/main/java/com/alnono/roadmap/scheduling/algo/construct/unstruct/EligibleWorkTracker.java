package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IMutableDiscreteStepFunction;
import com.alnono.util.function.IntegerInterval;
import com.alnono.util.function.StepFunctionTroveListImpl;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Keeps one step function per stage, giving over time how much work of that stage may be
 * scheduled. The first stage's whole demand is eligible from the problem's lower bound on; a later
 * stage's work becomes eligible as its predecessor's work is done.
 */
class EligibleWorkTracker {

    private final int upperTimeBound;
    private final boolean stageTransitionEnforced;
    private final FreedWorkCalculator freedWorkCalculator;
    private final Map<IProcessingStage, IMutableDiscreteStepFunction> eligibleWorkFunctions;

    EligibleWorkTracker(Map<IProcessingStage, IMutableDiscreteStepFunction> eligibleWorkFunctions, int upperTimeBound,
            boolean stageTransitionEnforced, FreedWorkCalculator freedWorkCalculator) {
        this.eligibleWorkFunctions = eligibleWorkFunctions;
        this.upperTimeBound = upperTimeBound;
        this.stageTransitionEnforced = stageTransitionEnforced;
        this.freedWorkCalculator = freedWorkCalculator;
    }

    /**
     * Searches from step 0 for the first step whose eligible amount is at least minimumValue.
     * Returns that step and the amount there, or absent if the amount is never reached.
     */
    Optional<EligibleEntry> getTimeStepForEligible(float minimumValue, IProcessingStage stage) {
        IMutableDiscreteStepFunction eligibilityFunction = eligibleWorkFunctions.get(stage);
        Optional<Integer> eligibleTimeStep = eligibilityFunction.getXWhereYGeq(minimumValue, 0);
        if (!eligibleTimeStep.isPresent()) {
            return Optional.absent();
        }
        float amount = eligibilityFunction.getAt(eligibleTimeStep.get());
        return Optional.of(new EligibleEntry(eligibleTimeStep.get(), amount));
    }

    /**
     * Takes the done work off its stage and frees the matching share of the next stage. The open
     * package must already have the done work removed.
     *
     * @return the time step from which the freed work is eligible, absent if nothing was freed
     */
    Optional<Integer> updateAndGetFreedTimeStep(IProcessingStageWorkPackage doneWork, IIntegerInterval workInterval,
            IMutableAggregatedWorkPackage openPackage) {
        IProcessingStage doneStage = doneWork.getProcessingStage();
        float doneAmount = doneWork.getAmount();
        eligibleWorkFunctions.get(doneStage).add(new IntegerInterval(0, upperTimeBound), -doneAmount);

        Optional<Entry<IProcessingStage, Float>> nextStage = freedWorkCalculator.calculateFreedForStage(doneStage,
                doneAmount, openPackage);
        if (!nextStage.isPresent()) {
            return Optional.absent();
        }
        int freedTimeStep = stageTransitionEnforced ? workInterval.getEnd() + 1 : workInterval.getStart();
        eligibleWorkFunctions.get(nextStage.get().getKey()).add(new IntegerInterval(freedTimeStep, upperTimeBound),
                nextStage.get().getValue());
        return Optional.of(freedTimeStep);
    }

    static EligibleWorkTracker createInstance(IUnstructuredItemSchedulingProblem problem) {
        Map<IProcessingStage, IMutableDiscreteStepFunction> functions = Maps.newHashMap();
        List<IProcessingStage> specifiedStages = problem.getWorkDemand().getSpecifiedStages();
        IProcessingStage firstStage = specifiedStages.get(0);
        float firstStageDemand = problem.getWorkDemand().getWorkPackageForStage(firstStage).get().getAmount();

        StepFunctionTroveListImpl firstFunction = new StepFunctionTroveListImpl(firstStageDemand);
        // The first stage is not eligible before the problem's lower bound.
        IntegerInterval offset = new IntegerInterval(0, problem.getLowerTimeBound() - 1);
        if (offset.getLength() > 0) {
            firstFunction.add(offset, -firstStageDemand);
        }
        functions.put(firstStage, firstFunction);
        for (int i = 1; i < specifiedStages.size(); i++) {
            functions.put(specifiedStages.get(i), new StepFunctionTroveListImpl(0f));
        }

        return new EligibleWorkTracker(functions, problem.getUpperTimeBound(), problem.isStageTransitionEnforced(),
                FreedWorkCalculator.createInstance(problem.getWorkDemand()));
    }
}
