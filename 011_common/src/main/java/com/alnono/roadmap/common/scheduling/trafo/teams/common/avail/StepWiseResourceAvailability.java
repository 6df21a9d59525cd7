package com.alnono.roadmap.common.scheduling.trafo.teams.common.avail;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IBoundedStepFunction;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.MutableBoundedStepFunction;
import com.alnono.util.function.MutableBoundedStepFunctionTroveImpl;

import java.util.List;

/**
 * The resource availability function describes the availability of a resource at every planning time step.
 * <p/>
 * This implementation consists of a bounded step function which handles the so called "unregular" part
 * and a default value which is valid outside this unregular part.
 */
class StepWiseResourceAvailability implements IStepWiseResourceAvailability
{

    private static final Log LOGGER = Log.with(StepWiseResourceAvailability.class);
    private final float defaultAvailability;
    private final IBoundedStepFunction unregularBoundedFunction;

    StepWiseResourceAvailability(float defaultAvailability, IBoundedStepFunction unregularBoundedFunction)
    {
        this.defaultAvailability = defaultAvailability;
        this.unregularBoundedFunction = unregularBoundedFunction;
    }

    @Override
    public float getAvailability(int timeStep)
    {
        // Steps outside the unregular range, before or after it, always get the default value.
        if (!unregularBoundedFunction.contains(timeStep))
        {
            return defaultAvailability;
        }

        return unregularBoundedFunction.getAt(timeStep);
    }

    @Override
    public float getAvailabilityInInterval(IIntegerInterval planningInterval)
    {
        float sum = 0;
        // Both ends are inclusive, e.g. steps 3 to 5 sum three values; a start after the end sums
        // to 0.
        for (int i = planningInterval.getStart(); i <= planningInterval.getEnd(); i++)
        {
            sum += getAvailability(i);
        }
        return sum;
    }

    @Override
    public int getFirstRegularTimeStep()
    {
        // The default value applies from this step on.
        return unregularBoundedFunction.getUpperSpecificationBound()+1;
    }

    @Override
    public boolean isPositiveEnding()
    {
        // A positive default means the resource stays available indefinitely beyond the unregular
        // part.
        return defaultAvailability > 0;
    }

    @Override
    public String toString()
    {
        return "StepWiseResourceAvailability [defaultAvailability=" + defaultAvailability + ", availabilityFunction="
                + unregularBoundedFunction + "]";
    }

    /**
     * Factory method for this class taking a list of prioritized, globally bound availabilities and a default
     * availability.
     *
     * @param priorizedAvailabilities  availabilities ordered by priority: from high priority to low priority
     * @param defaultAvailability      default availability defining the points in time which are outside the function
     *                                 definition
     * @return the absent, if the function would be just the null function, the availability function otherwise
     */
    static Optional<IStepWiseResourceAvailability> createInstance(
            List<BoundAvailability> priorizedAvailabilities,
            float defaultAvailability)
    {
        LOGGER.debug("create instance with default availability {} and exceptions: {}",
                     defaultAvailability, Joiner.on(",").join(priorizedAvailabilities));

        // no availabilities which are bound involve that there is just a default availability
        if (priorizedAvailabilities.isEmpty())
        {
            // With no bound intervals and no positive default the resource is never available.
            if (defaultAvailability <= 0)
            {
                LOGGER.debug("no valid availability function");
                return Optional.absent();
            }

            IStepWiseResourceAvailability constantAvailability =
                    new ConstantStepWiseResourceAvailability(defaultAvailability);
            LOGGER.debug("created constant availability function: {}", constantAvailability);
            return Optional.of(constantAvailability);
        }

        // determine the timely boundaries for the unregular part
        int earliestStart = RmUtils.getMinStart(Sets.newHashSet(priorizedAvailabilities));
        int latestEnd = RmUtils.getMaxEnd(Sets.newHashSet(priorizedAvailabilities));

        // create an initial step function
        MutableBoundedStepFunction function =
                new MutableBoundedStepFunctionTroveImpl(earliestStart, latestEnd, defaultAvailability);

        // apply in reverse order so that higher priority availabilities overwrite lower priority ones
        for (BoundAvailability a : Lists.reverse(priorizedAvailabilities))
        {
            // Later calls win, so after the reversal the first list entry holds for overlapping
            // steps.
            function.setIn(a.getStart(), a.getEnd(), a.getDailyAvailability());
        }

        IStepWiseResourceAvailability instance = new StepWiseResourceAvailability(defaultAvailability, function);
        LOGGER.debug("created instance: {}", instance);
        return Optional.of(instance);
    }

}
