package com.alnono.roadmap.analysis;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

/**
 * Eligible stage amount is eligible minus done, held back to zero when less than the minimum load
 * is available but more remains to be done.
 */
class UnstructuredStageProfile implements IUnstructuredStageProfile {

    private final IBoundedDiscreteStepFunction stageDone;
    private final IBoundedDiscreteStepFunction stageEligible;
    private final double minWorkLoad;

    UnstructuredStageProfile(IBoundedDiscreteStepFunction stageDone,
            IBoundedDiscreteStepFunction stageEligible,
            double minWorkLoad) {
        // Both functions must share a bound, since diffToEnd reads stageDone at stageEligible's
        // bound.
        Preconditions.checkArgument(stageDone.getBound() == stageEligible.getBound());
        this.stageDone = stageDone;
        this.stageEligible = stageEligible;
        this.minWorkLoad = minWorkLoad;
    }

    @Override
    public Optional<Float> getEligibleStageAmount(int timeStep) {
        if (timeStep > stageDone.getBound()) {
            return Optional.absent();
        }
        float eligible = stageEligible.getAt(timeStep).get() - stageDone.getAt(timeStep).get();
        // For example, done 50 at the bound and 42 now with minWorkLoad 10 gives a diff of 8,
        // which is at most 10, so eligible is returned unchanged.
        float diffToEnd = stageDone.getAt(stageEligible.getBound()).get() - stageDone.getAt(timeStep).get();
        if (diffToEnd <= minWorkLoad) {
            // if the minWorkLoad is already gone, we can always finish even if we have no more work
            return Optional.of(eligible);
        }
        if (eligible < minWorkLoad) {
            // otherwise, if the remaining work is smaller than the minimum load, we might block something
            // upstream if we release more. so better to stop it
            return Optional.of(0f);
        }
        return Optional.of(eligible);
    }

    IBoundedDiscreteStepFunction getDoneFunction() {
        return stageDone;
    }

    IBoundedDiscreteStepFunction getStageEligible() {
        return stageEligible;
    }

    double getMinWorkLoad() {
        return minWorkLoad;
    }
}
