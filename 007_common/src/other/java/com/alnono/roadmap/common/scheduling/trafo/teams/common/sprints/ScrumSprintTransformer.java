package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.people.SprintDefinition;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Builds a team's work slots: regular slots from step 0, or the padded sprint intervals followed
 * by regular slots.
 */
public class ScrumSprintTransformer {
    private final WorkDayPresenceFunction workDayPresenceFunction;
    private final SprintDefinitionTransformer filter;
    private final IntervalPadding intervalPadding;

    public ScrumSprintTransformer( ITimeTransformer timeTransformer ) {
        // The presence function is anchored at the instant of time step 0.
        this( new SprintDefinitionTransformer(timeTransformer), new IntervalPadding(), new WorkDayPresenceFunction(timeTransformer.getInstant(0)) );
    }

    ScrumSprintTransformer( SprintDefinitionTransformer filter, IntervalPadding intervalPadding, WorkDayPresenceFunction workDayPresenceFunction )
    {
        this.filter = filter;
        this.intervalPadding = intervalPadding;
        this.workDayPresenceFunction = workDayPresenceFunction;
    }

    /**
     * Will create a work slot definition for the given team.
     *
     * @param team The team for which to create the work slots. Must be not null.
     * @param defaultWeekCount The default used for slot length if the team does not define a value itself.
     * @return weekly slots if no valid sprints are defined, otherwise slots following the defined sprints
     */
    public WorkSlotsDefinition createWorkSlotDefinition( SchedulingTeam team, @Nullable Integer defaultWeekCount )
    {
        final List<SprintDefinition> sprintDefinitions = team.getSprintDefinitions();
        final int weeksPerSprint = getWeeksPerSprint( team, defaultWeekCount );
        final String teamId = team.getId();
        // With no sprints, or none valid, slots of weeksPerSprint weeks tile the timeline from
        // step 0.
        if ( sprintDefinitions.isEmpty() )
        {
            return WeeklyScrumWorkSlots.create( teamId, workDayPresenceFunction, weeksPerSprint );
        }

        List<IIntegerInterval> filteredDefinitions  = filter.transformSprintsDefinitions( sprintDefinitions );
        if ( filteredDefinitions.isEmpty() )
        {
            return WeeklyScrumWorkSlots.create( teamId, workDayPresenceFunction, weeksPerSprint );
        }

        // The padding length is 7 steps per week, so 2 weeks gives 14. Gaps are filled only when
        // they are at least the default padding limit of 7.
        List<IIntegerInterval> paddedIntervals = intervalPadding.getPadded( filteredDefinitions, weeksPerSprint * 7 );
        return VariableScrumWorkSlots.createForTeam( teamId, paddedIntervals, workDayPresenceFunction, weeksPerSprint );
    }

    /**
     * The team value is returned as is, even when zero or negative. WeeklyScrumWorkSlots rejects
     * non-positive weeks. A default is used only when positive; otherwise the value is 2.
     */
    static int getWeeksPerSprint( SchedulingTeam team, @Nullable Integer defaultWeekCount )
    {
        final Integer teamWeeks = team.getWeeksPerSprint();
        if ( teamWeeks != null )
        {
            return teamWeeks;
        }
        if ( defaultWeekCount != null && defaultWeekCount > 0 )
        {
            return defaultWeekCount;
        }
        return 2;
    }
}
