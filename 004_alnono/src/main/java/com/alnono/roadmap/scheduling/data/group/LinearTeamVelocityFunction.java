/*
 * Gives a team's velocity per work slot as the value of a linear function at the slot index,
 * scaled by how many present work days the slot has compared with a slot of default length.
 * Presence comes from the presence function and slot bounds from the slot definition.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.alnono.util.function.PositiveLinearFunction;

import javax.annotation.concurrent.Immutable;

@Immutable
public class LinearTeamVelocityFunction implements ITeamVelocityFunction
{

    private final PositiveLinearFunction function;

    private final WorkSlotsDefinition workSlotsDefinition;

    private final TimeStepPresenceFunction presenceFunction;

    public LinearTeamVelocityFunction(float velocity, float increment, WorkSlotsDefinition workSlotsDefinition, TimeStepPresenceFunction presenceFunction)
    {
        this( new PositiveLinearFunction(velocity, increment), workSlotsDefinition, presenceFunction);
    }

    LinearTeamVelocityFunction(PositiveLinearFunction function, WorkSlotsDefinition workSlotsDefinition, TimeStepPresenceFunction presenceFunction)
    {
        this.function = function;
        this.workSlotsDefinition = workSlotsDefinition;
        this.presenceFunction = presenceFunction;
    }

    @Override
    public float getVelocity(int slotIndex)
    {
        // Integer arithmetic: the default count is weekly work days times the default slot length,
        // divided by the days per week and truncated.
        int defaultWorkDaysInSlot = (presenceFunction.getWeeklyWorkDays() * workSlotsDefinition.getDefaultSlotLength()) / BaseScrumSlotsDefinition.DAYS_PER_WEEK;
        // Returns zero when there are no weekly work days or the truncated product is zero, which
        // also prevents division by zero below.
        if (defaultWorkDaysInSlot == 0)
        {
            return 0;
        }

        int workDaysInSlot = presenceFunction.getPresenceSum( workSlotsDefinition.getWorkSlotWithIndex( slotIndex ));
        // A slot with 8 present days against a default of 10 gives a factor of 0.8. A slot
        // shortened by non-working days lowers the velocity in proportion, and a longer slot
        // raises it.
        float factor = (float) workDaysInSlot / (float) defaultWorkDaysInSlot;
        return  factor * function.getAt( slotIndex );
    }

    @Override
    public boolean isPositiveEnding()
    {
        return function.isPositiveEnding();
    }
}
