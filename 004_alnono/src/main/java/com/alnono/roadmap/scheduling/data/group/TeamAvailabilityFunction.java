/*
 * Combines several per-slot work functions into one team function. Slot queries add up the
 * members' values each time they are called. The first regular time step and the positive-ending
 * flag are computed once in the factory method and cached. The member collection is kept by
 * reference, so later changes to it alter the sums but not the cached values.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

import java.util.Collection;

public class TeamAvailabilityFunction implements ITeamAvailabilityFunction
{
    private static final Log LOGGER = Log.with( TeamAvailabilityFunction.class );
    private final Collection<IWorkSlotFunction> resourceFunctions;

    private final int firstRegularTimeStep;

    private final boolean positiveEnding;

    /**
     * Private, so instances are made only through createInstance, which computes the cached
     * values.
     */
    private TeamAvailabilityFunction(Collection<IWorkSlotFunction> resourceFunctions,
                                     int firstRegularTimeStep, boolean positiveEnding )
    {
        this.resourceFunctions = resourceFunctions;
        this.firstRegularTimeStep = firstRegularTimeStep;
        this.positiveEnding = positiveEnding;
    }

    @Override
    public float getUnassignedWorkInWorkSlot(int slotIndex)
    {
        // Each double value is narrowed back to float on every addition. An empty collection gives
        // 0.
        float sum = 0;
        for (IWorkSlotFunction resourceFunction : resourceFunctions)
        {
            double resourceSupply = resourceFunction.getUnassignedWorkInWorkSlot( slotIndex );
            sum += resourceSupply;
        }
        return sum;
    }

    @Override
    public float getRestrictedAvailability(int slotIndex)
    {
        // Summed the same way as the unassigned work, but from each member's restricted
        // availability.
        float sum = 0;
        for (IWorkSlotFunction resourceFunction : resourceFunctions)
        {
            double resourceSupply = resourceFunction.getRestrictedAvailability( slotIndex );
            sum += resourceSupply;
        }
        return sum;
    }

    @Override
    public int getFirstRegularTimeStep()
    {
        return firstRegularTimeStep;
    }

    @Override
    public boolean isPositiveEnding()
    {
        return positiveEnding;
    }

    public static TeamAvailabilityFunction createInstance( Collection<IWorkSlotFunction> resourceFunctions )
    {
        LOGGER.debug( "create instance" );
        int firstRegular = getFirstRegularTimeStep( resourceFunctions );
        boolean positive = isPositiveEnding( resourceFunctions );

        // The cached values come from the members at this moment and are not recomputed.
        TeamAvailabilityFunction instance = new TeamAvailabilityFunction( resourceFunctions, firstRegular, positive );
        LOGGER.debug( "created instance: %s", instance );

        return instance;
    }

    private static boolean isPositiveEnding( Collection<IWorkSlotFunction> resourceFunctions )
    {
        // True as soon as any member is positive-ending. An empty collection gives false.
        for (IWorkSlotFunction resourceFunction : resourceFunctions)
        {
            if (resourceFunction.isPositiveEnding())
            {
                return true;
            }
        }
        return false;
    }

    private static int getFirstRegularTimeStep( Collection<IWorkSlotFunction> resourceFunctions)
    {
        // Starting at -1 means an empty collection yields -1. Otherwise the latest member value
        // wins: members at 0, 3 and 5 give 5.
        int firstRegular = -1;
        for (IWorkSlotFunction resourceFunction : resourceFunctions)
        {
            firstRegular = Math.max( firstRegular, resourceFunction.getFirstRegularTimeStep());
        }
        return firstRegular;
    }
}
