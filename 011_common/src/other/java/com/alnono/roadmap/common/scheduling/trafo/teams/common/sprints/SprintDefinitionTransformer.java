/*
 * Turns sprints into a sorted list of non-overlapping integer time-step intervals. Sprints missing
 * a date, starting after their end, or ending before the zero instant are dropped. The rest are
 * sorted by start, and each one is clipped to begin one step after the previous kept interval
 * ends, or skipped when an earlier interval already covers its end.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.ISprint;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
class SprintDefinitionTransformer {
    private final ITimeTransformer timeTransformer;

    SprintDefinitionTransformer( ITimeTransformer timeTransformer ) {
        this.timeTransformer = timeTransformer;
    }

    List<IIntegerInterval> transformSprints( Collection<ISprint> sprints ) {
        List<ISprint> validSprints = Lists.newArrayList();
        for( ISprint sprint : sprints ) {
            // Both dates are null-checked before they are compared, because the sort and the
            // time-step conversions below dereference them.
            if( sprint.getStartDate() != null && sprint.getEndDate() != null
                    && sprint.getStartDate() <= sprint.getEndDate() && !timeTransformer.isBeforeZeroInstant( sprint.getEndDate() ) ) {
                validSprints.add( sprint );
            }
        }
        if( validSprints.isEmpty() ) {
            return Lists.newArrayList();
        }

        // earliest start first; on equal start the later-ending sprint comes first
        Collections.sort( validSprints, new Comparator<ISprint>() {
            @Override
            public int compare( ISprint o1, ISprint o2 ) {
                int startEquality = o1.getStartDate().compareTo( o2.getStartDate() );
                if( startEquality != 0 ) {
                    return startEquality;
                }

                return o2.getEndDate().compareTo( o1.getEndDate() );
            }
        } );

        // Starting at Integer.MIN_VALUE means the first sprint is never skipped or clipped.
        int earliestNextStart = Integer.MIN_VALUE;
        List<IIntegerInterval> validIntervals = Lists.newArrayList();
        for( ISprint validSprint : validSprints ) {
            int endTimeStep = timeTransformer.getTimestep( validSprint.getEndDate() );
            // Example: after [0,10] is kept, earliestNextStart is 11, so a sprint ending at step 8
            // is skipped and a sprint [5,15] becomes [11,15].
            if( endTimeStep < earliestNextStart ) {
                continue; // fully covered by an earlier sprint
            }

            // Only the end date was checked against the zero instant, so the start may lie before
            // it and goes through the zero-instant-safe conversion.
            int startTimeStep = timeTransformer.getZeroInstantSafeTimestep( validSprint.getStartDate() );
            IIntegerInterval interval = new IntegerInterval( Math.max( startTimeStep, earliestNextStart ), endTimeStep );
            validIntervals.add( interval );
            earliestNextStart = endTimeStep + 1;
        }

        return validIntervals;
    }
}
