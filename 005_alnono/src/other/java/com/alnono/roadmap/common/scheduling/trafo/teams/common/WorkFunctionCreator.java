/*
 * Builds a work-slot function for a resource by pairing two parts. One is a step-wise presence,
 * taken from the person's presence and absence intervals. The other is a step-wise availability,
 * taken from the resource itself. The public constructor builds both creators from one time
 * transformer, so their time steps line up. If either part cannot be built, the result is absent
 * and no function is made.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.avail.IStepWiseResourceAvailability;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.avail.ResourceAvailabilityCreator;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.presence.IStepWiseResourcePresence;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.presence.ResourcePresenceFunctionCreator;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
public class WorkFunctionCreator {

	private final static Logger LOGGER = LoggerFactory.getLogger(WorkFunctionCreator.class);
	private final ResourcePresenceFunctionCreator presenceCreator;
	private final ResourceAvailabilityCreator availabilityCreator;

	/**
	 * This constructor takes the two creators directly, while the public one builds both from a
	 * single time transformer.
	 */
	WorkFunctionCreator(ResourcePresenceFunctionCreator presenceCreator, ResourceAvailabilityCreator availabilityCreator) {
		this.presenceCreator = presenceCreator;
		this.availabilityCreator = availabilityCreator;
	}

	public WorkFunctionCreator(ITimeTransformer timeTransformer) {
		this(new ResourcePresenceFunctionCreator(timeTransformer), new ResourceAvailabilityCreator(timeTransformer));
	}

	public Optional<IWorkSlotFunction> tryCreateWorkSlotAvailbility(IResource resource) {

		LOGGER.debug("create work supply function for resource: {}", resource);

		IPerson person = resource.getPerson();
		// Presence is checked first, so availability is never computed for a person without a
		// valid presence.
		Optional<IStepWiseResourcePresence> presence = presenceCreator.createResourcePresenceFunction(person.getPresenceIntervals(), person.getAbsenceIntervals());
		if (!presence.isPresent()) {
			LOGGER.debug("no valid presence defined");
			return Optional.absent();
		}

		Optional<IStepWiseResourceAvailability> availability = availabilityCreator.createAvailability(resource);
		if (!availability.isPresent()) {
			LOGGER.debug("no valid availability defined");
			return Optional.absent();
		}

		// The combined function sums availability only over present steps. A new instance, with an
		// empty per-slot cache, is made on each call.
		IWorkSlotFunction availabilityFunction = new StepWiseWorkSlotFunction(presence.get(), availability.get());
		LOGGER.debug("create: {}", availability);
		// The wrapped value was just created here, so the result is present on this path.
		return Optional.fromNullable(availabilityFunction);
	}
}
