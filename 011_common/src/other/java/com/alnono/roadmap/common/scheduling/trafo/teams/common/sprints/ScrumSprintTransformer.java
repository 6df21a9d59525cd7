/*
 * Builds a team's work-slot definition from its sprint list. If the team has no sprints, or none
 * survive the filtering in SprintDefinitionTransformer, it falls back to weekly scrum slots.
 * Otherwise the surviving time-step intervals are padded using the sprint length in days and
 * turned into variable scrum slots. Sprint length in weeks comes from the team first, then the
 * caller's default, then 2.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.alnono.roadmap.common.data.entities.people.ISprint;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;

import javax.annotation.Nullable;

public class ScrumSprintTransformer {
    private final WorkDayPresenceFunction workDayPresenceFunction;
    private final SprintDefinitionTransformer filter;
    private final IntervalPadding intervalPadding;

    public ScrumSprintTransformer( ITimeTransformer timeTransformer, WorkDayPresenceFunction workDayPresenceFunction ) {
        this( new SprintDefinitionTransformer( timeTransformer ), new IntervalPadding(), workDayPresenceFunction );
    }

    /**
     * The public constructor builds the filter from the time transformer and a fresh padding; this
     * one takes both directly so they can be supplied from outside.
     */
    ScrumSprintTransformer( SprintDefinitionTransformer filter, IntervalPadding intervalPadding, WorkDayPresenceFunction workDayPresenceFunction ) {
        this.filter = filter;
        this.intervalPadding = intervalPadding;
        this.workDayPresenceFunction = workDayPresenceFunction;
    }

    public WorkSlotsDefinition createWorkSlotDefinition( SchedulingTeam team, @Nullable Integer defaultWeekCount ) {
        List<ISprint> sprintDefinitions = team.getSprints();
        int weeksPerSprint = getWeeksPerSprint( team, defaultWeekCount );
        String teamId = team.getId();

        if( sprintDefinitions.isEmpty() ) {
            return WeeklyScrumWorkSlots.create( teamId, workDayPresenceFunction, weeksPerSprint );
        }

        // An empty result here means every sprint was dropped for missing dates, a start after its
        // end, or ending before the zero instant.
        List<IIntegerInterval> filteredDefinitions = filter.transformSprints( sprintDefinitions );
        if( filteredDefinitions.isEmpty() ) {
            return WeeklyScrumWorkSlots.create( teamId, workDayPresenceFunction, weeksPerSprint );
        }

        // The padding gets the sprint length in days, so 2 weeks per sprint gives 14.
        List<IIntegerInterval> paddedIntervals = intervalPadding.getPadded( filteredDefinitions, weeksPerSprint * 7 );
        return VariableScrumWorkSlots.createForTeam( teamId, paddedIntervals, workDayPresenceFunction, weeksPerSprint );
    }

    /**
     * Only the caller's default is checked for being positive; a team value is returned as soon as
     * it is non-null. For example, team null and default 0 gives 2, and team null and default 3
     * gives 3.
     */
    static int getWeeksPerSprint( SchedulingTeam team, @Nullable Integer defaultWeekCount ) {
        Integer teamWeeks = team.getWeeksPerSprint();
        if( teamWeeks != null ) {
            return teamWeeks;
        } else if( defaultWeekCount != null && defaultWeekCount > 0 ) {
            return defaultWeekCount;
        } else {
            return 2;
        }
    }

}
