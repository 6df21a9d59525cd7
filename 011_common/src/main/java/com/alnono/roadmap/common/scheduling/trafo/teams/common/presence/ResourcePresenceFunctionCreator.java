/*
 * Decides how a resource's presence is modelled over time steps and builds the matching function.
 * Presence intervals are filtered against the step-0 instant. If some presence is open-ended or
 * none is given, the resource counts as present by default and only an absence function is
 * derived. Otherwise presence is built from the bounded intervals, with absences cleared out of
 * it. The result pairs the work-day base function with the derived function, or is absent when
 * every given presence was filtered out.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.presence;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.SchedulingInterval;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.IntervalUtils;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.util.function.BoundDiscreteBooleanFunction;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * All fields are final and are set once in construction.
 */
@Immutable
public class ResourcePresenceFunctionCreator {

    private static final Log LOGGER = Log.with(ResourcePresenceFunctionCreator.class);
    private final WorkDayPresenceFunction baseFunction;
    private final AbsenceFunctionCreator absenceFunctionCreator;
    private final PresenceFunctionCreator presenceFunctionCreator;
    /**
     * Step-0 instant taken from the time transformer at construction; it is the reference for
     * filtering presence intervals.
     */
    private final long zeroInstant;

    /**
     * Takes the collaborators directly; the public constructors wire them from one time
     * transformer.
     */
    ResourcePresenceFunctionCreator(WorkDayPresenceFunction baseFunction, AbsenceFunctionCreator absenceFunctionCreator, PresenceFunctionCreator presenceFunctionCreator, long zeroInstant) {
        this.baseFunction = baseFunction;
        this.absenceFunctionCreator = absenceFunctionCreator;
        this.presenceFunctionCreator = presenceFunctionCreator;
        this.zeroInstant = zeroInstant;
    }

    public ResourcePresenceFunctionCreator(ITimeTransformer timeTransformer) {
        // The default base function is a work-day function anchored at the step-0 instant.
        this(timeTransformer, new WorkDayPresenceFunction(timeTransformer.getInstant(0)));
    }

    public ResourcePresenceFunctionCreator(ITimeTransformer timeTransformer, WorkDayPresenceFunction baseFunction) {
        // Both creators get the same transformer, so every part uses the same step grid and zero
        // instant.
        this(baseFunction, new AbsenceFunctionCreator(timeTransformer), new PresenceFunctionCreator(timeTransformer), timeTransformer.getInstant(0));
    }

    /**
     * Creates a presence function, which is a base presence function, as long as the presence intervals are unbounded
     * (i.e. one interval has no end-date) or there are no presence intervals. If there are bounded intervals only, the
     * presence is computed from these intervals.
     *
     * @param presenceIntervals the presence intervals.
     * @param absenceIntervals  the absence intervals for the resource.
     * @return a function representing the presence, or absent if none of the given presence intervals is valid.
     */
    public Optional<IStepWiseResourcePresence> createResourcePresenceFunction(List<? extends SchedulingInterval> presenceIntervals, List<? extends SchedulingInterval> absenceIntervals) {
        LOGGER.debug("create present function");
        List<SchedulingInterval> filteredPresenceIntervals = IntervalUtils.filterValidTimelyIntervals(presenceIntervals, zeroInstant);
        // Separates "no presences given", which means present by default, from "presences given
        // but none valid". Only the second case returns absent.
        if (!presenceIntervals.isEmpty() && filteredPresenceIntervals.isEmpty()) {
            LOGGER.debug("no valid presence intervals");
            return Optional.absent();
        }
        Optional<SchedulingInterval> maxOpenPresenceFunction = IntervalUtils.getMaxOpenInterval(filteredPresenceIntervals);
        if (isDefaultPresent(filteredPresenceIntervals, maxOpenPresenceFunction)) {
            // The absence function may be null when no absences remain and there is no open
            // presence; it is passed on unchanged.
            BoundDiscreteBooleanFunction absenceFunction = absenceFunctionCreator.createAbsenceFunction(absenceIntervals, filteredPresenceIntervals, maxOpenPresenceFunction);
            DefaultAvailableResourcePresenceFunction availableFunction = new DefaultAvailableResourcePresenceFunction(baseFunction, absenceFunction);
            LOGGER.debug("created default present function: {}", availableFunction);
            return Optional.<IStepWiseResourcePresence>of(availableFunction);
        } else {
            BoundDiscreteBooleanFunction presenceFunction = presenceFunctionCreator.createPresenceFunction(filteredPresenceIntervals, absenceIntervals);
            if (presenceFunction == null) {
                return Optional.absent();
            }
            DefaultUnavailableResourcePresenceFunction availableFunction = new DefaultUnavailableResourcePresenceFunction(baseFunction, presenceFunction);
            LOGGER.debug("created default not present function: {}", availableFunction);
            return Optional.<IStepWiseResourcePresence>of(availableFunction);
        }
    }


    /**
     * Present by default when some presence has no end, or when the filtered list is empty. At
     * this point an empty list can only mean none was given, since the other case already
     * returned.
     */
    private boolean isDefaultPresent(List<? extends SchedulingInterval> filteredPresenceIntervals, Optional<? extends SchedulingInterval> maxOpenPresenceFunction) {
        return maxOpenPresenceFunction.isPresent() || filteredPresenceIntervals.isEmpty();
    }
}
