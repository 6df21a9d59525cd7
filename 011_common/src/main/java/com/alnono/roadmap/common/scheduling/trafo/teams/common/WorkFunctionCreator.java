/*
 * Combines a person's presence with a resource's availability into one work slot function. It
 * first builds a step-wise presence from the person's presence and absence intervals, then a
 * step-wise availability from the resource. Only when both exist does it wrap them, together with
 * the work slot definition, in a StepWiseWorkSlotFunction. If either part is absent it returns
 * absent at once, so the caller must handle a resource that has no usable work supply.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.SchedulingPerson;
import com.alnono.roadmap.common.data.entities.people.SchedulingResource;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.avail.IStepWiseResourceAvailability;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.avail.ResourceAvailabilityCreator;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.presence.IStepWiseResourcePresence;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.presence.ResourcePresenceFunctionCreator;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;

import javax.annotation.concurrent.Immutable;

@Immutable
public class WorkFunctionCreator
{

    private static final Log LOGGER = Log.with(WorkFunctionCreator.class);

    private final ResourcePresenceFunctionCreator presenceCreator;

    private final ResourceAvailabilityCreator availabilityCreator;

    /**
     * Package-private so that code in this package can supply both creators directly.
     */
    WorkFunctionCreator(ResourcePresenceFunctionCreator presenceCreator, ResourceAvailabilityCreator availabilityCreator)
    {
        this.presenceCreator = presenceCreator;
        this.availabilityCreator = availabilityCreator;
    }

    public WorkFunctionCreator(ITimeTransformer timeTransformer, WorkDayPresenceFunction workDayFunction)
    {
        // The presence creator needs the work-day function to tell work days from weekends; the
        // availability creator needs only the time transformer.
        this(new ResourcePresenceFunctionCreator(timeTransformer, workDayFunction), new ResourceAvailabilityCreator(timeTransformer));
    }

    public Optional<IWorkSlotFunction> tryCreateWorkSlotAvailability(SchedulingResource resource, SchedulingPerson person, WorkSlotsDefinition workSlotsDefinition)
    {
        LOGGER.debug("create work supply function for resource: {}", resource);

        // Presence is checked first; when it is absent, the resource's availability is never
        // computed.
        Optional<IStepWiseResourcePresence> presence = presenceCreator.createResourcePresenceFunction(person.getPresenceIntervals(), person.getAbsenceIntervals());
        if (!presence.isPresent())
        {
            LOGGER.debug("no valid presence defined");
            return Optional.absent();
        }

        Optional<IStepWiseResourceAvailability> availability = availabilityCreator.createAvailability(resource);

        if (!availability.isPresent())
        {
            LOGGER.debug("no valid availability defined");
            return Optional.absent();
        }

        // Both Optionals are known to be present at this point, so get cannot fail.
        final IWorkSlotFunction availabilityFunction = new StepWiseWorkSlotFunction(presence.get(), availability.get(), workSlotsDefinition);
        LOGGER.debug("create: {}", availability);
        // The function was constructed just above and so is never null, which means this always
        // returns a present value.
        return Optional.fromNullable(availabilityFunction);
    }

}
