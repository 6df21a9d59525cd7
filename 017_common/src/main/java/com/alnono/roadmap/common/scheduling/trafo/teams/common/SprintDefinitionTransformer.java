/*
 * Turns sprints into id-tagged integer intervals of time steps. Sprints rejected by a predicate
 * built from the instant of time step 0 are dropped. The rest are sorted with SprintComparator and
 * walked in order, so each kept interval starts no earlier than one step after the previous kept
 * end. Sprints ending before that point are skipped. The result is non-overlapping and in sort
 * order.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.alnono.roadmap.common.data.entities.people.ISprint;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.util.DefaultIdentifiableInterval;
import com.alnono.util.IdentifiableInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.Collection;
import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * Transforms sprint specifications into resource specific work slot definitions. Will remove invalid sprints and cap sprint ranges if they
 * overlap.
 */
@Immutable
class SprintDefinitionTransformer
{

    /**
     * Stateless ordering shared by all instances.
     */
    private static final Ordering<ISprint> SPRINT_ORDERING = Ordering.from(new SprintComparator());

    private final ITimeTransformer timeTransformer;

    private final ValidSprintPredicate validSprintPredicate;

    SprintDefinitionTransformer(final ITimeTransformer timeTransformer)
    {
        this.timeTransformer = timeTransformer;
        validSprintPredicate = new ValidSprintPredicate(timeTransformer.getInstant(0));
    }

    List<IdentifiableInterval> transformSprints(final Collection<ISprint> sprints)
    {
        final Iterable<ISprint> validSprints = Iterables.filter(sprints, validSprintPredicate);
        final ImmutableList<ISprint> sortedSprints = SPRINT_ORDERING.immutableSortedCopy(validSprints);
        return createValidSprintIntervals(sortedSprints);
    }

    private List<IdentifiableInterval> createValidSprintIntervals(final ImmutableList<ISprint> sortedSprints)
    {
        // Sentinel below any time step, so the first sprint is neither skipped nor clipped.
        int earliestNextStart = Integer.MIN_VALUE;
        final List<IdentifiableInterval> validWorkSlots = Lists.newArrayList();

        for (final ISprint validSprint : sortedSprints)
        {
            final int endTimeStep = timeTransformer.getTimestep(validSprint.getEndDate());
            if (endTimeStep < earliestNextStart)
            {
                // sprint ends before the previous one ends (e.g. if this sprint is entirely enclosed by another sprint)
                continue;
            }

            // Start uses the zero-instant-safe conversion while the end uses plain getTimestep.
            final int startTimeStep = timeTransformer.getZeroInstantSafeTimestep(validSprint.getStartDate());
            // Overlap clipping: if the previous sprint ended at step 10, earliestNextStart is 11.
            // A sprint 8..20 becomes 11..20, and a sprint ending at 9 or 10 was already skipped
            // above.
            final IntegerInterval interval = new IntegerInterval(Math.max(startTimeStep, earliestNextStart), endTimeStep);
            final IdentifiableInterval namedInterval = new DefaultIdentifiableInterval(interval, validSprint.getId());
            validWorkSlots.add(namedInterval);

            earliestNextStart = endTimeStep + 1;
        }
        return validWorkSlots;
    }

}
