/*
 * Immutable pair of a time step and the eligible work a stage's eligibility function holds at that
 * step, returned by the tracker's search for a sufficient step.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.state;

class EligibleEntry {

    private final int timeStep;
    private final double eligibleAmount;

    EligibleEntry(int timeStep, double eligibleAmount) {
        this.timeStep = timeStep;
        this.eligibleAmount = eligibleAmount;
    }

    int getTimeStep() {
        return timeStep;
    }

    double getEligibleAmount() {
        return eligibleAmount;
    }

    @Override
    public String toString() {
        return "EligibleEntry [timeStep=" + timeStep + ", eligibleAmount=" + eligibleAmount + "]";
    }

}
