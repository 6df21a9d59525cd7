package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.SprintDefinition;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
class SprintDefinitionTransformer
{
    private final ITimeTransformer timeTransformer;

    SprintDefinitionTransformer( ITimeTransformer timeTransformer )
    {
        this.timeTransformer = timeTransformer;
    }

    /**
     * Returns the time step intervals of the valid sprint definitions (start and end set, start not after end, end
     * not before the zero instant), ordered by start time. Sprints ending before the end of an earlier sprint are
     * dropped, and starts are moved so that intervals do not overlap.
     *
     * @param sprintDefinitions The list of sprints to be filtered. Must not be null. Should not contain null elements.
     * @return The list of intervals. Will not be null, possibly empty.
     */
    List<IIntegerInterval> transformSprintsDefinitions( Collection<SprintDefinition> sprintDefinitions )
    {
        List<SprintDefinition> validSprintDefinitions = Lists.newArrayList();

        for ( SprintDefinition sprintDefinition : sprintDefinitions )
        {
            if ( sprintDefinition.getStartTime() != null &&
                    sprintDefinition.getEndTime() != null &&
                    sprintDefinition.getStartTime() <= sprintDefinition.getEndTime() &&
                    !timeTransformer.isBeforeZeroInstant( sprintDefinition.getEndTime() ) )
            {
                validSprintDefinitions.add( sprintDefinition );
            }
        }
        if ( validSprintDefinitions.isEmpty() )
        {
            return Lists.newArrayList();
        }

        // Ascending start, with the latest end first on ties, so the longer of two sprints that
        // share a start is kept.
        Collections.sort( validSprintDefinitions, new Comparator<SprintDefinition>()
        {
            @Override
            public int compare( SprintDefinition o1, SprintDefinition o2 )
            {
                int startEquality = o1.getStartTime().compareTo( o2.getStartTime() );
                if ( startEquality != 0 )
                {
                    return startEquality;
                }
                return o2.getEndTime().compareTo( o1.getEndTime() );
            }
        } );

        // The minimum value ensures the first sprint is never skipped and its start is never
        // moved.
        int earliestNextStart = Integer.MIN_VALUE;
        List<IIntegerInterval> validIntervals = Lists.newArrayList();
        for ( SprintDefinition validSprintDefinition : validSprintDefinitions )
        {
            int endTimeStep = timeTransformer.getTimestep( validSprintDefinition.getEndTime() );
            // A sprint ending at or before the end of an earlier kept sprint adds no new steps and
            // is dropped.
            if ( endTimeStep < earliestNextStart )
            {
                continue;
            }

            // Only the end was checked against the zero instant, so the start may lie before it.
            // It is therefore converted with getZeroInstantSafeTimestep.
            int startTimeStep = timeTransformer.getZeroInstantSafeTimestep( validSprintDefinition.getStartTime() );

            // Overlaps are trimmed from the front. After [0,13], a sprint spanning 10..20 becomes
            // [14,20].
            IIntegerInterval interval = new IntegerInterval( Math.max( startTimeStep, earliestNextStart ), endTimeStep );
            validIntervals.add( interval );
            earliestNextStart = endTimeStep + 1;
        }
        return validIntervals;
    }
}
