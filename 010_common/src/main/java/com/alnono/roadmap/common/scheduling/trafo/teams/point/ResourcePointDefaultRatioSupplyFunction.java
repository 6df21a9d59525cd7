/*
 * Gives one resource's supply in points per slot for a team that adjusts to absences. The
 * resource's availability in the slot, taken as a share of a fixed default team availability,
 * scales the team velocity for that slot.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

import javax.annotation.concurrent.Immutable;

@Immutable
class ResourcePointDefaultRatioSupplyFunction implements IWorkSlotFunction {

    private final IWorkSlotFunction resourceAvailabilityFunction;

    private final ITeamVelocityFunction teamVelocityFunction;

    private final float defautlTeamAvailability;

    ResourcePointDefaultRatioSupplyFunction(final IWorkSlotFunction resourceAvailabilityFunction,
            final float defaultTeamAvailability, final ITeamVelocityFunction teamVelocityFunction) {

        // A positive default keeps the division in getUnassignedWorkInWorkSlot defined and gives
        // the result the same sign as the availability.
        Preconditions.checkArgument(defaultTeamAvailability > 0, "team availability must be greater 0");

        this.resourceAvailabilityFunction = resourceAvailabilityFunction;
        this.defautlTeamAvailability = defaultTeamAvailability;
        this.teamVelocityFunction = teamVelocityFunction;
    }

    @Override
    public float getUnassignedWorkInWorkSlot(int slotIndex) {
        float resourceAvailable = resourceAvailabilityFunction.getUnassignedWorkInWorkSlot(slotIndex);
        // For example, an availability of 4 against a default of 8 gives a factor of 0.5, so a
        // slot velocity of 20 yields 10 points. Availability above the default yields more than
        // the velocity.
        float availabilityFactor = resourceAvailable / defautlTeamAvailability;
        float teamVelocity = teamVelocityFunction.getVelocity(slotIndex);
        return teamVelocity * availabilityFactor;
    }

    @Override
    public int getFirstRegularTimeStep() {
        return resourceAvailabilityFunction.getFirstRegularTimeStep();
    }

    @Override
    public boolean isPositiveEnding() {
        // Positive ending needs both the resource's availability and the team velocity to stay
        // positive.
        return resourceAvailabilityFunction.isPositiveEnding()
                && teamVelocityFunction.isPositiveEnding();
    }
}
