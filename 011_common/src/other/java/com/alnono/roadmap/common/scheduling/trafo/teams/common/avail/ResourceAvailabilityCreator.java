package com.alnono.roadmap.common.scheduling.trafo.teams.common.avail;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IAvailability;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.IntervalUtils;
import com.alnono.util.RmUtils;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * Utility class to create {@link IStepWiseResourceAvailability} functions from resource availability definitions.
 * <p>
 * This class is immutable.
 */
@Immutable
public class ResourceAvailabilityCreator
{

    private static final Log LOGGER = Log.with(ResourceAvailabilityCreator.class);
    private final ITimeTransformer timeTransformer;

    public ResourceAvailabilityCreator(ITimeTransformer timeTransformer)
    {
        this.timeTransformer = timeTransformer;
    }

    /**
     * Creates an availability function from a resource's static and dynamic availability definitions. For more
     * information about the derived rules consult the {@link StepWiseResourceAvailability} documentation.
     *
     * @param resource the resource allowing access to all information used to build an availability function
     * @return absent, if just impossible availabilities are defined or the planning horizon does not
     * enclose any availability, else the scheduling availability function for the planning horizon
     */
    public Optional<IStepWiseResourceAvailability> createAvailability(final IResource resource)
    {
        LOGGER.debug("create availability function");

        // 0. check for static default
        float staticDailyAvailability = getStaticDailyAvailability(resource);

        // 1. get availability intervals which are kept regardless of their nature (left, right-open,
        //    overlapping) and the following functionality is robust wrt these
        List<IAvailability> filteredAvailabilities = getRelevantIntervals(resource);

        // 2. at first artificially bound all user defined availability intervals to the currently
        //    considered planning horizon, this involves two different levels of bounding. if
        //    afterwards two intervals overlap, the conflict can be resolved, they only contain the
        //    valid constraints. this does not resolve open intervals.
        List<BoundAvailability> boundAvailabilities = transformToBoundAvailabilities(filteredAvailabilities,
                                                                                    staticDailyAvailability);

        // 3. update the default availability for all open intervals to the highest priority right-open interval
        IAvailability firstRightOpenInterval = IntervalUtils.getFirstRightOpenInterval(filteredAvailabilities).orNull();
        if (firstRightOpenInterval != null)
        {
            // Runs after step 2 on purpose: the filler added there keeps the resource's static
            // value, while only steps outside the unregular part get the right-open interval's
            // value.
            staticDailyAvailability = (Math.max(0.0f, firstRightOpenInterval.getAvailability().floatValue()) / 5.0f);
        }

        // 4. create a stepfunction from the local, prioritized bounded availability intervals
        IStepWiseResourceAvailability availability = StepWiseResourceAvailability.createInstance(boundAvailabilities,
                                                                                                 staticDailyAvailability)
                .orNull();
        if (availability == null)
        {
            return Optional.absent();
        }

        LOGGER.debug("created availability function: {}", availability);
        return Optional.of(availability);
    }

    /**
     * @param resource the resource
     * @return 8, if no static availability is defined, the static daily availability otherwise
     */
    private float getStaticDailyAvailability(IResource resource)
    {
        Double staticWeeklyAvailability = resource.getAvailability();
        if (staticWeeklyAvailability == null)
        {
            // Without a static value the default is 8 per step, the same as 40 weekly.
            return 8.0f;
        }
        // a negative weekly availability indicates 0 daily availability
        else
        {
            // Negative weekly values are clamped, e.g. -10 gives 0 and 20 gives 4 per step.
            return Math.max(0.0f, resource.getAvailability().floatValue()) / 5.0f;
        }
    }

    /**
     * Transforms filtered availability intervals to bound availability intervals.
     *
     * @param filteredAvailabilities  the filtered availability intervals (during this process the order of
     *                                intervals, e.g., priority, is maintained)
     * @return all bound availability intervals which are really favored (ordering is maintained)
     */
    private List<BoundAvailability> transformToBoundAvailabilities(List<IAvailability> filteredAvailabilities,
                                                                   float staticDailyAvailability)
    {
        List<BoundAvailability> boundAvailabilities = Lists.newArrayList();
        // Returning early also keeps getUnregularFunctionUpperBound from reading an absent closed
        // interval end.
        if (filteredAvailabilities.isEmpty())
        {
            return boundAvailabilities;
        }

        // determine the upper bound of the unregular function part
        int unregularUpperBound = getUnregularFunctionUpperBound(filteredAvailabilities);

        // bound all filtered availabilities and keep those which are really attached to the problem's planning
        // horizon
        for (IAvailability availability : filteredAvailabilities)
        {
            Optional<BoundAvailability> boundAvailability = BoundAvailability.create(availability,
                                                                                        timeTransformer,
                                                                                        unregularUpperBound);
            // Definitions with negative values, starting after the bound or empty after clipping
            // are dropped here.
            if (boundAvailability.isPresent())
            {
                boundAvailabilities.add(boundAvailability.get());
            }
        }

        // if a right-open definition exists, the static value fills the unregular part with the lowest priority
        IAvailability firstRightOpenInterval = IntervalUtils.getFirstRightOpenInterval(filteredAvailabilities).orNull();
        // A negative bound, e.g. -1 when the open interval starts at step 0 and no closed end is
        // later, leaves no room for a filler.
        if (firstRightOpenInterval != null && unregularUpperBound >= 0)
        {
            // Appended last, so it has the lowest priority and only fills steps from 0 to the
            // bound not covered by any definition.
            BoundAvailability boundDefaultAvailability = new BoundAvailability(0,
                                                                               unregularUpperBound,
                                                                               staticDailyAvailability);
            boundAvailabilities.add(boundDefaultAvailability);
        }

        return boundAvailabilities;
    }

    /**
     * Retrieves the upper bound for unregular function part {@link BoundAvailability}. This is the maximum of the
     * time step before the highest priority right-open interval start and the highest closed interval end.
     *
     * @param filteredAvailabilities          the filtered availability definitions
     * @return the upper inclusive bound of the "ambivalent" availabilities
     */
    private int getUnregularFunctionUpperBound(List<IAvailability> filteredAvailabilities)
    {
        Optional<Integer> latestClosedIntervalEnd = IntervalUtils.getMaxClosedIntervalEnd(
                filteredAvailabilities, timeTransformer);

        Integer highestPrioOpenIntervalStart = IntervalUtils.getHighestPrioOpenIntervalStart(
                filteredAvailabilities, timeTransformer).orNull();

        if (highestPrioOpenIntervalStart != null)
        {
            // The step just before the open interval, or the latest closed end if that is later,
            // e.g. open start 10 and closed end 14 gives 14, closed end 6 gives 9.
            return RmUtils.getOptionalMax(highestPrioOpenIntervalStart - 1, latestClosedIntervalEnd);
        }
        else
        {
            // Without a right-open interval this requires a closed interval end to be present; an
            // absent value throws.
            return latestClosedIntervalEnd.get();
        }
    }

    /**
     * Filters the resource's availability intervals which are valid relative to the planning start.
     * @param resource the resource defining all possible availability intervals
     * @return the list of relevant availability intervals
     */
    private List<IAvailability> getRelevantIntervals(IResource resource)
    {
        List<IAvailability> availabilityIntervals = resource.getAvailabilityIntervals();
        // Step 0 is the planning start; validity is judged relative to that instant.
        return IntervalUtils.filterValidTimelyIntervals(availabilityIntervals, timeTransformer.getInstant(0));
    }
}
