/*
 * Converts one team member into a scheduler work resource, or absent when the member cannot be
 * used. It first asks SupplyFactorMapCreator for the member's supply map per resource type under
 * the given mapping. It then asks WorkFunctionCreator for an availability function, and a missing
 * result from either step ends the attempt. A surviving member becomes a Resource carrying its id,
 * the person's title and a sort key that places it under its team.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.kanban;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.SupplyFactorMapCreator;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkFunctionCreator;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;
import com.alnono.roadmap.scheduling.data.resources.Resource;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;

import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a work resource from a team resource.
 */
@Immutable
class KanbanResourceTransformer {

	private static final Logger LOGGER = LoggerFactory.getLogger(KanbanResourceTransformer.class);

	private final WorkFunctionCreator workFunctionCreator;
	private final SupplyFactorMapCreator supplyFactorMapCreator;

	/**
	 * Takes both collaborators directly rather than building them from a time transformer.
	 */
	KanbanResourceTransformer(WorkFunctionCreator workFunctionCreator, SupplyFactorMapCreator supplyFactorMapCreator) {
		this.workFunctionCreator = workFunctionCreator;
		this.supplyFactorMapCreator = supplyFactorMapCreator;
	}

	KanbanResourceTransformer(ITimeTransformer timeTransformer) {
		this(new WorkFunctionCreator(timeTransformer), new SupplyFactorMapCreator());
	}

	Optional<IWorkResource> tryCreateWorkResource(IResource resource, IResourceTypeMapping resourceTypeMapping, ITeam team) {
		LOGGER.debug("create multi resource for resource: {}", resource);

		String id = resource.getId();

		// The supply map is checked first, so no availability function is built for a member whose
		// skills map to no resource type.
		Optional<IImmutableNonEmptyPosDoubleMap<IResourceType>> resourceSupplyMap = supplyFactorMapCreator
				.createSupplyMap(resource.getPerson(), resourceTypeMapping);

		if (!resourceSupplyMap.isPresent()) {
			LOGGER.debug("resource has no needed skills - ignored");
			return Optional.absent();
		}

		// A member with a supply map but no availability function is still dropped, since the
		// resource needs both.
		Optional<IWorkSlotFunction> availabilityFunction = workFunctionCreator.tryCreateWorkSlotAvailbility(resource);

		if (!availabilityFunction.isPresent()) {
			LOGGER.debug("no availability function created - ignored");
			return Optional.absent();
		}

		String title = resource.getPerson().getTitle();

		// With team sort order 3 and resource sort order 7, the key is "3-7", which groups members
		// behind their team's order.
		String sortKey = team.getSortOrder().toString() + "-" + resource.getSortOrder().toString();

		// The resource id is the team resource's id, not the person's, while the title comes from
		// the person.
		IWorkResource workResource = new Resource(id, resourceSupplyMap.get(), availabilityFunction.get(), title, sortKey);

		LOGGER.debug("created multi resource: {}", workResource);

		return Optional.of(workResource);
	}

}
