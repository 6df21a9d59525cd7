/*
 * Builds an optional step-wise presence function for one resource from its presence and absence
 * intervals, layered on a shared time-step presence function. It returns absent in three cases:
 * every time step is disabled, filtering against the zero instant removes all of the given
 * presence intervals, or the presence creator returns null. Otherwise it picks one of two modes.
 * In default-present mode the time-step function is wrapped with an absence function. In
 * default-absent mode it is wrapped with a function built only from the filtered presence
 * intervals, minus absences.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.SchedulingInterval;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.scheduling.data.group.TimeStepPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.DefaultAvailableResourcePresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.DefaultUnavailableResourcePresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.IStepWiseResourcePresence;
import com.alnono.util.function.BoundDiscreteBooleanFunction;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * This creator splits a set of absent and present intervals into a functional representation of all present work days. It may decide
 * which interval will be treated as default present or default absent if both are given, the work days to be mapped and a start instant.
 */
@Immutable
class ResourcePresenceFunctionCreator
{

    private static final Log LOGGER = Log.with(ResourcePresenceFunctionCreator.class);

    private final TimeStepPresenceFunction timeStepPresenceFunction;
    private final AbsenceFunctionCreator absenceFunctionCreator;
    private final PresenceFunctionCreator presenceFunctionCreator;
    /**
     * Cut-off instant passed to interval filtering; when built from a time transformer it is the
     * instant of time step 0.
     */
    private final long zeroInstant;

    ResourcePresenceFunctionCreator(final TimeStepPresenceFunction timeStepPresenceFunction,
                                    final AbsenceFunctionCreator absenceFunctionCreator,
                                    final PresenceFunctionCreator presenceFunctionCreator,
                                    final long zeroInstant)
    {
        this.timeStepPresenceFunction = timeStepPresenceFunction;
        this.absenceFunctionCreator = absenceFunctionCreator;
        this.presenceFunctionCreator = presenceFunctionCreator;
        this.zeroInstant = zeroInstant;
    }

    /**
     * Both creators and the zero instant come from the same transformer, so every interval is
     * mapped onto one time-step scale.
     */
    ResourcePresenceFunctionCreator(final ITimeTransformer timeTransformer, final TimeStepPresenceFunction timeStepPresenceFunction)
    {
        this(timeStepPresenceFunction, new AbsenceFunctionCreator(timeTransformer), new PresenceFunctionCreator(timeTransformer), timeTransformer
                .getInstant(0));
    }

    Optional<IStepWiseResourcePresence> createResourcePresenceFunction(final List<? extends SchedulingInterval> presenceIntervals,
                                                                        final List<? extends SchedulingInterval> absenceIntervals)
    {
        LOGGER.debug("create present function");
        // Early exit: if no time step is enabled, no interval can make the resource present, so no
        // interval work is done.
        if (timeStepPresenceFunction.isAllDisabled())
        {
            return Optional.absent();
        }

        final List<? extends SchedulingInterval> filteredPresenceIntervals = IntervalUtils.filterValidTimelyIntervals(presenceIntervals, zeroInstant);

        // Only a non-empty input that filters down to nothing is rejected. An empty presence list
        // passes through and selects default-present mode. Example: two presence intervals both
        // removed by filtering give absent, while zero intervals give a default-present function.
        if (!presenceIntervals.isEmpty() && filteredPresenceIntervals.isEmpty())
        {
            LOGGER.debug("no valid presence intervals");
            return Optional.absent();
        }

        final Optional<? extends SchedulingInterval> maxOpenPresenceFunction = IntervalUtils.getMaxOpenInterval(filteredPresenceIntervals);
        if (isDefaultPresent(filteredPresenceIntervals, maxOpenPresenceFunction))
        {
            // The absence function is built with knowledge of the presence intervals and the open
            // one; it may be null, which fromNullable turns into an absent optional.
            final BoundDiscreteBooleanFunction absenceFunction = absenceFunctionCreator.createAbsenceFunction(absenceIntervals, filteredPresenceIntervals, maxOpenPresenceFunction);

            final IStepWiseResourcePresence availableFunction = new DefaultAvailableResourcePresenceFunction(timeStepPresenceFunction, Optional.fromNullable(absenceFunction));
            LOGGER.debug("created default present function: %s", availableFunction);
            return Optional.<IStepWiseResourcePresence>of(availableFunction);
        }

        // Default-absent mode: reached only when presence intervals remain but none was returned
        // as open; a null result means nothing usable and is passed on as absent.
        final BoundDiscreteBooleanFunction presenceFunction = presenceFunctionCreator.createPresenceFunction(filteredPresenceIntervals, absenceIntervals);
        if (presenceFunction == null)
        {
            return Optional.absent();
        }

        final IStepWiseResourcePresence availableFunction = new DefaultUnavailableResourcePresenceFunction(timeStepPresenceFunction, presenceFunction);
        LOGGER.debug("created default not present function: %s", availableFunction);
        return Optional.<IStepWiseResourcePresence>of(availableFunction);
    }

    /**
     * True when an open presence interval was found or no presence intervals remain. Example: an
     * empty list gives true; a single interval that getMaxOpenInterval does not return gives
     * false.
     */
    private boolean isDefaultPresent(final List<? extends SchedulingInterval> filteredPresenceIntervals, final Optional<? extends SchedulingInterval> maxOpenPresenceFunction)
    {
        return maxOpenPresenceFunction.isPresent() || filteredPresenceIntervals.isEmpty();
    }
}
