/*
 * Answers, per time step, how much of a stage is eligible but not yet done, by subtracting a done
 * step function from an eligible one that share a common bound. Amounts smaller than the minimum
 * workload are reported as zero, unless the done amount still to come before the bound is itself
 * within that minimum.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

class UnstructuredStageProfile implements IUnstructuredStageProfile {

    private final IBoundedDiscreteStepFunction stageDone;

    private final IBoundedDiscreteStepFunction stageEligible;

    private final double minWorkLoad;

    UnstructuredStageProfile(IBoundedDiscreteStepFunction stageDone, IBoundedDiscreteStepFunction stageEligible,
            double minWorkLoad) {

        // Unequal bounds throw IllegalArgumentException; the remaining-work step below reads the
        // done function at the eligible function's bound, which relies on this.
        Preconditions.checkArgument(stageDone.getBound() == stageEligible.getBound());
        this.stageDone = stageDone;
        this.stageEligible = stageEligible;
        this.minWorkLoad = minWorkLoad;
    }

    @Override
    public Optional<Float> getEligibleStageAmount(int timeStep) {

        // The bound itself is still answered.
        if (timeStep > stageDone.getBound()) {
            return Optional.absent();
        }

        // blending bottleneck part
        float eligible = stageEligible.getAt(timeStep).get() - stageDone.getAt(timeStep).get();
        float diffToEnd = stageDone.getAt(stageEligible.getBound()).get() - stageDone.getAt(timeStep).get();
        // Example: eligible 5, done 3, min 4 gives 2; with done 6 at the bound the remainder is 3,
        // so 2 is returned, but with done 10 it is 7 and 0 follows.
        if (diffToEnd <= minWorkLoad) { // basically we reach min workload at the end
            return Optional.of(eligible);
        }

        if (eligible < minWorkLoad) {
            return Optional.of(0f);
        }
        else {
            return Optional.of(eligible);
        }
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
