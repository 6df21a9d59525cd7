/*
 * Gives the team's availability per slot as the sum of the given resource functions, computed
 * again on each call from the stored collection. createInstance works out two summary values once.
 * The first regular time step is the largest among the resources. Positive ending is true if any
 * resource is positive ending.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

import java.util.Collection;

class TeamAvailabilityFunction implements ITeamAvailabilityFunction {

    private static final Log LOGGER = Log.with(TeamAvailabilityFunction.class);

    private final int firstRegularTimeStep;

    private final boolean positiveEnding;

    /**
     * The field holds the given collection itself, not a copy. Later changes to it show up in the
     * sums but not in the two precomputed values.
     */
    private final Collection<IWorkSlotFunction> resourceFunctions;

    private TeamAvailabilityFunction(final Collection<IWorkSlotFunction> resourceFunctions,
            final int firstRegularTimeStep, final boolean positiveEnding) {
        this.resourceFunctions = resourceFunctions;
        this.firstRegularTimeStep = firstRegularTimeStep;
        this.positiveEnding = positiveEnding;
    }

    @Override
    public float getUnassignedWorkInWorkSlot(int slotIndex) {
        float sum = 0;
        for (IWorkSlotFunction resourceFunction : resourceFunctions) {
            // Each step adds in double and narrows back to float through the compound assignment.
            double resourceSupply = resourceFunction.getUnassignedWorkInWorkSlot(slotIndex);
            sum += resourceSupply;
        }
        return sum;
    }

    @Override
    public int getFirstRegularTimeStep() {
        return this.firstRegularTimeStep;
    }

    @Override
    public boolean isPositiveEnding() {
        return positiveEnding;
    }

    static TeamAvailabilityFunction createInstance(final Collection<IWorkSlotFunction> resourceFunctions) {
        LOGGER.debug("create instance");
        int firstRegular = getFirstRegularTimeStep(resourceFunctions);
        boolean positive = isPositiveEnding(resourceFunctions);
        TeamAvailabilityFunction instance = new TeamAvailabilityFunction(resourceFunctions, firstRegular, positive);
        LOGGER.debug("created instance: %s", instance);
        return instance;
    }

    private static boolean isPositiveEnding(final Collection<IWorkSlotFunction> resourceFunctions) {
        for (IWorkSlotFunction resourceFunction : resourceFunctions) {
            if (resourceFunction.isPositiveEnding()) {
                return true;
            }
        }
        return false;
    }

    private static int getFirstRegularTimeStep(final Collection<IWorkSlotFunction> resourceFunctions) {
        // Starting at -1 makes an empty collection yield -1; positive ending is then false as
        // well.
        int firstRegular = -1;
        for (IWorkSlotFunction resourceFunction : resourceFunctions) {
            firstRegular = Math.max(firstRegular, resourceFunction.getFirstRegularTimeStep());
        }
        return firstRegular;
    }
}
