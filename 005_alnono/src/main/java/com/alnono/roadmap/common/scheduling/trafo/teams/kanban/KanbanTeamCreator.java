/*
 * Turns a team into an optional resource group whose slots are single time steps.
 * tryCreateResourceGroup passes each team resource through the resource transformer and keeps only
 * those it returns. It gives absent when the team's resource collection is null or no resource
 * survives. Otherwise it pairs the survivors with a KanbanSlots definition keyed by the team id
 * and hands both to ResourceGroupFactory along with the team title and sort order. One work-day
 * presence function, anchored at the instant of time step 0, is shared by every slot definition
 * this instance creates.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.kanban;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotsDefintion;
import com.alnono.roadmap.scheduling.data.resources.ResourceGroupFactory;

import java.util.Collection;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
public class KanbanTeamCreator {

	private static final Logger LOGGER = LoggerFactory.getLogger(KanbanTeamCreator.class);

	private final KanbanResourceTransformer resourceTransformer;
	private final WorkDayPresenceFunction workDayPresenceFunction;

	public KanbanTeamCreator(ITimeTransformer timeTransformer) {
		// The presence function is built once from the instant of step 0, so every KanbanSlots
		// created by this instance reads presence from the same function.
		this(new KanbanResourceTransformer(timeTransformer), new WorkDayPresenceFunction(timeTransformer.getInstant(0)));
	}

	/**
	 * Takes both collaborators directly instead of deriving them from a time transformer.
	 */
	KanbanTeamCreator(KanbanResourceTransformer resourceTransformer, WorkDayPresenceFunction workDayPresenceFunction) {
		this.resourceTransformer = resourceTransformer;
		this.workDayPresenceFunction = workDayPresenceFunction;
	}


	public Optional<IResourceGroup> tryCreateResourceGroup(ITeam team, IResourceTypeMapping resourceTypeMapping) {
		LOGGER.debug("create resource group from team: {}", team);

		String id = team.getId();

		Collection<IResource> resources = team.getResources();

		// Only null is caught here; an empty collection goes on and ends as absent through the
		// empty-set check below.
		if (resources == null) {
			return Optional.absent();
		}

		Set<IWorkResource> workResources = createWorkResources(resources, resourceTypeMapping, team);

		// Resources the transformer rejects, for lacking mapped skills or an availability
		// function, are dropped, so a team whose members are all rejected is treated as having no
		// members.
		if (workResources.isEmpty()) {
			LOGGER.debug("team has no members - ignored");
			return Optional.absent();
		}

		IWorkSlotsDefintion workSlotDefitition = createWorkSlotDefinition(team);


		String title = team.getTitle();
		// getSortOrder() must not be null because toString() is called on it. The same value
		// prefixes each member's sort key built in the resource transformer.
		String sortKey = team.getSortOrder().toString();

		IResourceGroup resourceGroup = ResourceGroupFactory.createResourceGroup(id, workResources, workSlotDefitition, title, sortKey);

		LOGGER.debug("created resource group: {}", resourceGroup);

		return Optional.of(resourceGroup);
	}

	private IWorkSlotsDefintion createWorkSlotDefinition(ITeam team) {

		IWorkSlotsDefintion slotDefinition = new KanbanSlots(team.getId(), workDayPresenceFunction);

		LOGGER.debug("create kanban slot definition: {}", slotDefinition);

		return slotDefinition;
	}

	private Set<IWorkResource> createWorkResources(Collection<IResource> resources, IResourceTypeMapping resourceTypeMapping, ITeam team) {

		LOGGER.debug("create multi resources from resources: {}", Joiner.on(",").join(resources));

		// A hash set gives the group's resources no order, and whether two work resources merge
		// depends on how Resource defines equality.
		Set<IWorkResource> workResources = Sets.newHashSet();

		for (IResource resource : resources) {
			Optional<IWorkResource> workResource = resourceTransformer.tryCreateWorkResource(resource, resourceTypeMapping, team);

			if (workResource.isPresent()) {
				workResources.add(workResource.get());
			}
		}

		LOGGER.debug("created multi resources: {}", Joiner.on(",").join(workResources));

		return workResources;
	}
}
