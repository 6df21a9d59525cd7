/*
 * Turns a scheduling team into a resource group for the scheduler. tryCreateResourceGroup builds
 * one work-slot definition from the team's sprint settings and hands it both to each member's
 * transformation and to the group, so they share one slot layout. Members are matched to persons
 * in the plan by person id. The result is absent when the team's resource list is null or no
 * member yields a work resource.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.scrum;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.SchedulingPerson;
import com.alnono.roadmap.common.data.entities.people.SchedulingResource;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints.ScrumSprintTransformer;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.ResourceGroupFactory;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public class ScrumTeamTransformer {

	private static final Log LOGGER = Log.with(ScrumTeamTransformer.class);

	/**
	 * The resource transformer used.
	 */
	private final ScrumResourceTransformer resourceTransformer;

	/**
	 * The sprint transformer used
	 */
	private final ScrumSprintTransformer sprintTransformer;

	/**
	 * Allocates a new transformer from Scrum Team to resource group.
	 */
	public ScrumTeamTransformer(ITimeTransformer timeTransformer) {
		// The presence function is anchored at the instant the time transformer gives for time
		// value 0, so sprint slots and member work use the same time origin.
		this(new ScrumResourceTransformer(timeTransformer), new ScrumSprintTransformer(timeTransformer, new WorkDayPresenceFunction(timeTransformer.getInstant(0))));
	}

	/**
	 * Package-private so callers in this package can supply both transformers directly instead of
	 * deriving them from one time transformer.
	 */
	ScrumTeamTransformer(ScrumResourceTransformer resourceTransformer, ScrumSprintTransformer scrumSprintTransformer) {
		this.resourceTransformer = resourceTransformer;
		this.sprintTransformer = scrumSprintTransformer;
	}

	/**
	 * Transforms a team into a resource group.
	 * 
	 * @param team
	 *            A scrum team.
	 * @param typeMapping
	 *            The mapping from resource type IDs to resource type definitions.
	 * @param plan
	 *            The plan providing the persons of the team members.
	 * 
	 * @return The resource group for this team, or absent if creation is not possible.
	 */
	public Optional<IResourceGroup> tryCreateResourceGroup(SchedulingTeam team, IResourceTypeMapping typeMapping,
			@Nullable Integer defaultSprintLength, SchedulingPlan plan) {
		LOGGER.debug("create resource group from team: %s", team);

		String id = team.getId();
		List<? extends SchedulingResource> resources = team.getResources();

		// Only null stops here; an empty list goes on and is rejected later because it yields an
		// empty set.
		if (resources == null) {
			LOGGER.debug("resources is null - ignored", new Object[0]);
			return Optional.absent();
		}

		// This single definition is shared by every member and by the group itself.
		WorkSlotsDefinition workSlotDefition = this.sprintTransformer.createWorkSlotDefinition(team, defaultSprintLength);
		Set<IWorkResource> resourceGroups = this.createWorkResources(resources, plan, team, typeMapping,
				workSlotDefition);

		// Empty when the team has no members, or when every member's transformation came back
		// absent.
		if (resourceGroups.isEmpty()) {
			LOGGER.debug("team has no members - ignored", new Object[0]);
			return Optional.absent();
		}

		// The sort order must be non-null for toString to succeed.
		String sortKey = team.getSortOrder().toString();
		IResourceGroup resourceGroup = ResourceGroupFactory.createResourceGroup(id, resourceGroups, workSlotDefition,
				null, sortKey);
		LOGGER.debug("created resource group: %s", resourceGroup);

		return Optional.of(resourceGroup);
	}

	private Set<IWorkResource> createWorkResources(List<? extends SchedulingResource> resources, SchedulingPlan plan,
			SchedulingTeam team, IResourceTypeMapping typeMapping, WorkSlotsDefinition workSlotsDefinition) {
		// A hash set, so work resources that compare equal collapse into one entry and iteration
		// order is not the list order.
		Set<IWorkResource> transformedResources = Sets.newHashSet();
		for (SchedulingResource teamMember : resources) {
			// The person is read with get() unchecked, so each member's person id is expected to
			// resolve in the plan.
			Optional<IWorkResource> transformedResourcOptional = this.resourceTransformer.tryCreateWorkResource(
					teamMember, plan.getPerson(teamMember.getPersonId()).get(), team, typeMapping, workSlotsDefinition);

			// Members that cannot be transformed are dropped without a log entry.
			if (transformedResourcOptional.isPresent()) {
				transformedResources.add(transformedResourcOptional.get());
			}
		}

		return transformedResources;
	}

}
