package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

import java.util.Collection;

/**
 * Team supply per time step is the sum of all resource supplies. The step and ending flags are
 * derived once at creation from the same functions.
 */
class TeamAvailabilityFunction implements ITeamAvailabilityFunction {

    private static final Log LOGGER = Log.with(TeamAvailabilityFunction.class);

    private final Collection<IWorkSlotFunction> resourceFunctions;

    private final int firstRegularTimeStep;

    private final boolean positiveEnding;

    /**
     * Creates a team availability function as a sum of all resource supplies.
     *
     * @param resourceFunctions all resource supply functions belonging to the team
     */
    private TeamAvailabilityFunction(Collection<IWorkSlotFunction> resourceFunctions, int firstRegularTimeStep,
                                     boolean positiveEnding) {
        this.resourceFunctions = resourceFunctions;
        this.firstRegularTimeStep = firstRegularTimeStep;
        this.positiveEnding = positiveEnding;
    }

    /**
     * returns the team availability in the specified time frame
     * <p/>
     * To determine the team availability in a given time range, this function sums all supply values of all
     * resources belonging to the team in the specified time range.
     *
     * @param timeStep the time period in which the team availability should be determined
     * @return the availability of the team
     */
    @Override
    public float getUnassignedWorkInWorkSlot(int timeStep) {
        // An empty collection gives 0. Each resource value is read as double and added into a
        // double sum, which is narrowed to float only once on return.
        double sum = 0;

        for (IWorkSlotFunction resourceFunction : resourceFunctions) {
            double resourceSupply = resourceFunction.getUnassignedWorkInWorkSlot(timeStep);
            sum += resourceSupply;
        }

        return (float) sum;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFirstRegularTimeStep() {
        return firstRegularTimeStep;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPositiveEnding() {
        return positiveEnding;
    }

    static TeamAvailabilityFunction createInstance(Collection<IWorkSlotFunction> resourceFunctions) {
        LOGGER.debug("create instance");
        // This is the latest first-regular step of any resource, so the team counts as regular
        // only once every resource is. With no resources it is -1.
        int firstRegular = getFirstRegularTimeStep(resourceFunctions);
        // The team ends positive if at least one resource does. With no resources it is false.
        boolean positive = isPositiveEnding(resourceFunctions);

        TeamAvailabilityFunction instance = new TeamAvailabilityFunction(resourceFunctions, firstRegular, positive);
        LOGGER.debug("created instance: {}", instance);
        return instance;
    }

    private static boolean isPositiveEnding(Collection<IWorkSlotFunction> resourceFunctions) {
        for (IWorkSlotFunction resourceFunction : resourceFunctions) {
            if (resourceFunction.isPositiveEnding()) {
                return true;
            }
        }
        return false;
    }

    private static int getFirstRegularTimeStep(Collection<IWorkSlotFunction> resourceFunctions) {
        int firstRegular = -1;
        for (IWorkSlotFunction resourceFunction : resourceFunctions) {
            firstRegular = Math.max(firstRegular, resourceFunction.getFirstRegularTimeStep());
        }

        return firstRegular;
    }
}
