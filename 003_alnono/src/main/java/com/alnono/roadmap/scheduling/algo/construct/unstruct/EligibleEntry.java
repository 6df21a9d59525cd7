/*
 * Pairs a time step with the eligible work amount at that step, as EligibleWorkTracker returns it
 * for the first step where a stage's eligible-work function reaches the requested minimum.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

class EligibleEntry {

    private final int timeStep;
    private final float eligibleAmount;

    EligibleEntry(int timeStep, float eligibleAmount) {
        this.timeStep = timeStep;
        this.eligibleAmount = eligibleAmount;
    }

    int getTimeStep() {
        return timeStep;
    }

    float getEligibleAmount() {
        return eligibleAmount;
    }

    @Override
    public String toString() {
        return "EligibleEntry [timeStep=" + timeStep + ", eligibleAmount=" + eligibleAmount + "]";
    }

}
