/*
 * Combines a resource's presence and availability into a step-wise work-slot function for a given
 * work-slot definition. Presence is built from the person's presence and absence intervals, and
 * availability from the resource. Both creators share one time transformer and work-day function
 * when built by the public constructor. Presence is checked first, so availability is not created
 * when presence fails. Either missing part yields absent.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.SchedulingPerson;
import com.alnono.roadmap.common.data.entities.people.SchedulingResource;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.scheduling.data.group.TimeStepPresenceFunction;
import com.alnono.roadmap.scheduling.data.group.WorkSlotsDefinition;
import com.alnono.roadmap.scheduling.data.resources.IStepWiseResourceAvailability;
import com.alnono.roadmap.scheduling.data.resources.IStepWiseResourcePresence;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;
import com.alnono.roadmap.scheduling.data.resources.StepWiseWorkSlotFunction;

import javax.annotation.concurrent.Immutable;

@Immutable
public class WorkFunctionCreator
{

    private static final Log LOGGER = Log.with(WorkFunctionCreator.class);

    private final ResourcePresenceFunctionCreator presenceCreator;
    private final ResourceAvailabilityCreator availabilityCreator;

    /**
     * Lets both creators be supplied directly instead of being built from a transformer.
     */
    WorkFunctionCreator(final ResourcePresenceFunctionCreator presenceCreator, final ResourceAvailabilityCreator availabilityCreator)
    {
        this.presenceCreator = presenceCreator;
        this.availabilityCreator = availabilityCreator;
    }

    public WorkFunctionCreator(final ITimeTransformer timeTransformer, final TimeStepPresenceFunction workDayFunction)
    {
        this(new ResourcePresenceFunctionCreator(timeTransformer, workDayFunction), new ResourceAvailabilityCreator(timeTransformer, workDayFunction));
    }

    public Optional<IWorkSlotFunction> tryCreateWorkSlotAvailability(final SchedulingResource resource, final SchedulingPerson person, final WorkSlotsDefinition workSlotsDefinition)
    {
        LOGGER.debug("create work supply function for resource: %s", resource.getId());
        // Presence comes from the person's intervals, while the log line and availability use the
        // resource.
        final Optional<IStepWiseResourcePresence> presence = presenceCreator.createResourcePresenceFunction(person.getPresenceIntervals(), person.getAbsenceIntervals());
        if (!presence.isPresent())
        {
            LOGGER.debug("no valid presence defined");
            return Optional.absent();
        }

        final Optional<IStepWiseResourceAvailability> availability = availabilityCreator.createAvailability(resource);
        if (!availability.isPresent())
        {
            LOGGER.debug("no valid availability defined");
            return Optional.absent();
        }

        // The work-slot definition is passed through unchanged.
        final StepWiseWorkSlotFunction function = new StepWiseWorkSlotFunction(presence.get(), availability.get(), workSlotsDefinition);

        LOGGER.debug("create: %s", availability);
        return Optional.<IWorkSlotFunction>fromNullable(function);
    }

}
