/*
 * Splits a slot's team velocity among the team's resources in proportion to availability: the
 * resource's availability, divided by the team's summed availability, times the velocity. When
 * every resource is wrapped with the same team function summing exactly those resources, each
 * slot's shares add up to the velocity.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

class ResourcePointQuotaSupplyFunction implements IWorkSlotFunction {

    private final IWorkSlotFunction resourceAvailabilityFunction;

    private final ITeamAvailabilityFunction teamAvailabilityFunction;

    private final ITeamVelocityFunction teamVelocityFunction;

    ResourcePointQuotaSupplyFunction(final IWorkSlotFunction resourceAvailabilityFunction,
            final ITeamAvailabilityFunction teamAvailabilityFunction,
            final ITeamVelocityFunction teamVelocityFunction) {

        // The team function must be positive ending wherever the resource is, and its first
        // regular step must be no earlier than the resource's. A team function summing these same
        // resources meets both checks, because it takes the largest first step and is positive
        // ending if any member is.
        Preconditions.checkArgument(
                teamAvailabilityFunction.isPositiveEnding() || !resourceAvailabilityFunction.isPositiveEnding(),
                "incompatible availability functions");
        Preconditions.checkArgument(
                teamAvailabilityFunction.getFirstRegularTimeStep() >= resourceAvailabilityFunction
                        .getFirstRegularTimeStep(),
                "incompatible availability functions");

        this.resourceAvailabilityFunction = resourceAvailabilityFunction;
        this.teamAvailabilityFunction = teamAvailabilityFunction;
        this.teamVelocityFunction = teamVelocityFunction;
    }

    @Override
    public float getUnassignedWorkInWorkSlot(int slotIndex) {
        float teamAvailable = teamAvailabilityFunction.getUnassignedWorkInWorkSlot(slotIndex);
        // A team with no availability in the slot gives 0 to every resource, which also keeps the
        // division below from dividing by zero.
        if (teamAvailable <= 0) {
            return 0;
        }

        float resourceAvailable = resourceAvailabilityFunction.getUnassignedWorkInWorkSlot(slotIndex);
        // For example, an availability of 4 out of a team total of 10, with a velocity of 30,
        // gives 12 points.
        float availabilityFactor = resourceAvailable / teamAvailable;
        float teamVelocity = teamVelocityFunction.getVelocity(slotIndex);
        return teamVelocity * availabilityFactor;
    }

    @Override
    public int getFirstRegularTimeStep() {
        // Given the constructor check, this is always the team function's step.
        return Math.max(resourceAvailabilityFunction.getFirstRegularTimeStep(),
                teamAvailabilityFunction.getFirstRegularTimeStep());
    }

    @Override
    public boolean isPositiveEnding() {
        return resourceAvailabilityFunction.isPositiveEnding()
                && teamVelocityFunction.isPositiveEnding();
    }
}
