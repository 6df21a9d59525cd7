/*
 * Turns a scrum team into a resource group for the scheduler. ScrumResourceTransformer converts
 * each team member against the resource type mapping, and the members that convert form the group.
 * The team's sprint length, together with a shared work-day presence function, defines the group's
 * weekly work slots. A team with no resource collection or no convertible member yields absent
 * instead of a group.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.scrum;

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
public class ScrumTeamTransformer {

	private static final Logger LOGGER = LoggerFactory.getLogger(ScrumTeamTransformer.class);

	private final ScrumResourceTransformer resourceTransformer;

	private final WorkDayPresenceFunction workDayPresenceFunction;

	/**
	 * Builds both collaborators from the time transformer and anchors the presence function at the
	 * transformer's instant for time 0.
	 */
	public ScrumTeamTransformer(ITimeTransformer timeTransformer) {
		this(new ScrumResourceTransformer(timeTransformer), new WorkDayPresenceFunction(timeTransformer.getInstant(0)));
	}

	/**
	 * Package-private so both collaborators can be supplied directly.
	 */
	ScrumTeamTransformer(ScrumResourceTransformer resourceTransformer,
			WorkDayPresenceFunction workDayPresenceFunction) {
		this.resourceTransformer = resourceTransformer;
		this.workDayPresenceFunction = workDayPresenceFunction;
	}
	
	public Optional<IResourceGroup> tryCreateResourceGroup(ITeam team, IResourceTypeMapping resourceTypeMapping,
			int defaultWeekCount) {
		LOGGER.debug("create resource group from team: {}", team);

		String id = team.getId();
		Collection<IResource> resources = team.getResources();
		// A null collection is ignored here; an empty one reaches the isEmpty check below and
		// gives the same absent result.
		if (resources == null) {
			LOGGER.debug("resources is null - ignored");
			return Optional.absent();
		}
		
		// The results go into a HashSet, so members whose work resources are equal collapse into
		// one.
		Set<IWorkResource> workResources = createWorkResources(resources, resourceTypeMapping, team);
		
		if (workResources.isEmpty()) {
			LOGGER.debug("team has no members - ignored");
			return Optional.absent();
		}

		Integer weeksPerSprint = team.getWeeksPerSprint();
		// A team without its own sprint length uses the plan's defaultWeekCount, for example 2 for
		// two-week sprints.
		if (weeksPerSprint == null) {
			LOGGER.debug("use plan configuration week count: {}", defaultWeekCount);
			weeksPerSprint = defaultWeekCount;
		}

		// The slots are keyed by the team id, and every team this transformer handles shares the
		// single presence function.
		IWorkSlotsDefintion slotDefinition = new WeeklyScrumWorkSlots(team.getId(), weeksPerSprint, workDayPresenceFunction);

		String title = team.getTitle();
		// The team must have a sort order, since toString is called on it.
		String sortKey = team.getSortOrder().toString();
		IResourceGroup resourceGroup = ResourceGroupFactory.createResourceGroup(id, workResources, slotDefinition, title, sortKey);

		LOGGER.debug("created resource group: {}", resourceGroup);
		return Optional.of(resourceGroup);
	}

	private Set<IWorkResource> createWorkResources(Collection<IResource> resources,
			IResourceTypeMapping resourceTypeMapping, ITeam team) {
		Set<IWorkResource> transformedResources = Sets.newHashSet();	
		
		for (IResource resource : resources) {
			Optional<IWorkResource> transformed = resourceTransformer.tryCreateWorkResource(resource, resourceTypeMapping, team);
			// Members the resource transformer rejects are dropped without notice.
			if (transformed.isPresent()) {
				transformedResources.add(transformed.get());
			}
		}
		
		return transformedResources;
	}
}
