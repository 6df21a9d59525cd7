package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.alnono.roadmap.common.data.entities.people.SchedulingSprint;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.util.function.IntegerInterval;

import java.util.Collection;
import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * Transforms a collection of sprint definitions to a list of identifiable intervals.
 * Filters sprints that end before the current time and handles overlapping sprint definitions by letting each
 * sprint start after the end of the previous one; sprints ending within a previous one are dropped.
 * <p>
 * Note: only sprints with valid information are kept
 */
@Immutable
class SprintDefinitionTransformer {

    private static final Ordering<SchedulingSprint> SPRINT_ORDERING = Ordering.from(new SprintComparator());

    private final ITimeTransformer timeTransformer;

    private final ValidSprintPredicate validSprintPredicate;

    SprintDefinitionTransformer(ITimeTransformer timeTransformer) {
        this.timeTransformer = timeTransformer;
        // Sprints ending before the instant of time step 0 are discarded.
        this.validSprintPredicate = new ValidSprintPredicate(timeTransformer.getInstant(0));
    }

    /**
     * Filters and transforms the provided list of sprint definitions.
     *
     * @param sprints a list of sprints with valid date information if they are outstanding are taken into account
     */
    List<IdentifiableInterval> transformSprints(Collection<SchedulingSprint> sprints) {
        // Filtering comes before sorting because the comparator reads dates that may be null on
        // invalid sprints.
        Iterable<SchedulingSprint> validSprints = Iterables.filter(sprints, validSprintPredicate);
        ImmutableList<SchedulingSprint> sortedSprints = SPRINT_ORDERING.immutableSortedCopy(validSprints);
        return createValidSprintIntervals(sortedSprints);
    }

    private List<IdentifiableInterval> createValidSprintIntervals(ImmutableList<SchedulingSprint> sortedSprints) {
        // Starting at MIN_VALUE lets the first sprint keep its own start.
        int earliestNextStart = Integer.MIN_VALUE;
        List<IdentifiableInterval> validWorkSlots = Lists.newArrayList();
        for (SchedulingSprint validSprint : sortedSprints) {
            int endTimeStep = timeTransformer.getTimestep(validSprint.getEndDate());
            // A sprint ending at or before the previous kept end lies within it and is dropped.
            if (endTimeStep < earliestNextStart) {
                continue;
            }
            // Only the end is checked against the lower limit, so the start may still lie before
            // time step 0.
            int startTimeStep = timeTransformer.getZeroInstantSafeTimestep(validSprint.getStartDate());
            // An overlapping sprint is cut to begin after the previous end, e.g. a previous [0,13]
            // and a sprint from 10 to 27 give [14,27].
            IntegerInterval interval = new IntegerInterval(Math.max(startTimeStep, earliestNextStart), endTimeStep);
            IdentifiableInterval namedInterval = new IdentifiableInterval(interval, validSprint.getId());
            validWorkSlots.add(namedInterval);
            earliestNextStart = endTimeStep + 1;
        }
        return validWorkSlots;
    }


}
