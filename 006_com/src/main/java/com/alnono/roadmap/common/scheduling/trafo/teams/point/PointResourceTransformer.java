/*
 * Turns a team into the set of scheduling work resources that can carry its work.
 * createWorkResources takes one of two paths. A team with no member resources becomes one
 * placeholder resource through EmptyTeamResourceCreator. Otherwise each member gets a supply
 * function and becomes a resource with its own type weights. The team's auto-adjust-to-absences
 * flag picks which supply-function creator is used, and members without a supply map under the
 * resource type mapping are dropped. All collaborators are fixed at construction in final fields.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.SupplyFactorMapCreator;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;
import com.alnono.roadmap.scheduling.data.resources.Resource;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;

import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
public class PointResourceTransformer {

	private static final Logger LOGGER = LoggerFactory.getLogger(PointResourceTransformer.class);

	private final SupplyFactorMapCreator supplyFactorMapCreator;

	private final AvailabilityRatioSupplyFunctionCreator availabilityRatioSupplyFunctionCreator;

	private final TeamQuotaSupplyFunctionCreator teamQuotaSupplyFunctionCreator;

	private final EmptyTeamResourceCreator emptyTeamResourceCreator;

	/**
	 * Wires the default collaborators; both supply-function creators share the same time
	 * transformer.
	 */
	public PointResourceTransformer(ITimeTransformer timeTransformer) {
		this(new AvailabilityRatioSupplyFunctionCreator(timeTransformer), new TeamQuotaSupplyFunctionCreator(
				timeTransformer), new SupplyFactorMapCreator(), new EmptyTeamResourceCreator());
	}

	public PointResourceTransformer(AvailabilityRatioSupplyFunctionCreator availabilityRatioSupplyFunctionCreator,
			TeamQuotaSupplyFunctionCreator teamQuotaSupplyFunctionCreator,
			SupplyFactorMapCreator supplyFactorMapCreator, EmptyTeamResourceCreator emptyTeamResourceCreator) {
		this.availabilityRatioSupplyFunctionCreator = availabilityRatioSupplyFunctionCreator;
		this.teamQuotaSupplyFunctionCreator = teamQuotaSupplyFunctionCreator;
		this.supplyFactorMapCreator = supplyFactorMapCreator;
		this.emptyTeamResourceCreator = emptyTeamResourceCreator;
	}

	public Set<IWorkResource> createWorkResources(IResourceTypeMapping resourceTypeMapping, ITeam team,
			int weeksPerSprint, double velocity) {
		// A null resource collection is treated like an empty one, so such a team still yields one
		// placeholder resource rather than an empty set.
		if (team.getResources() == null || team.getResources().isEmpty()) {
			return emptyTeamResourceCreator.createEmptyTeamResource(resourceTypeMapping, team, velocity);
		}
		// Only members present as keys in this map are considered below; a member missing from it
		// produces no resource.
		Map<IResource, IWorkSlotFunction> resourceAvailabilities = getResourceAvailabilities(team, weeksPerSprint,
				velocity);
		Set<IWorkResource> transformedResources = Sets.newHashSet();
		for (Map.Entry<IResource, IWorkSlotFunction> entry : resourceAvailabilities.entrySet()) {
			Optional<IWorkResource> transformed = tryCreateWorkResource(entry.getKey(), resourceTypeMapping, team,
					entry.getValue());
			// Absent results are skipped, so the returned set can be empty even for a team that
			// has members.
			if (transformed.isPresent()) {
				transformedResources.add(transformed.get());
			}
		}
		return transformedResources;
	}

	private Map<IResource, IWorkSlotFunction> getResourceAvailabilities(ITeam team, int weeksPerSprint, double velocity) {
		// The flag is a boxed Boolean; null counts as false, so only an explicit true selects the
		// absence-based supply functions.
		Boolean autoAdjustToAbsences = team.getAutoAdjustToAbsences();
		if (autoAdjustToAbsences != null && autoAdjustToAbsences) {
			// The absence-based path also needs the sprint length in weeks, while the quota path
			// works from velocity alone.
			return availabilityRatioSupplyFunctionCreator.getResourceSupplyFunctions(team, weeksPerSprint, velocity);
		} else {
			return teamQuotaSupplyFunctionCreator.getResourceSupplyFunctions(team, velocity);
		}
	}

	private Optional<IWorkResource> tryCreateWorkResource(IResource resource,
			IResourceTypeMapping resourceTypeMapping, ITeam team, IWorkSlotFunction supplyFunction) {
		LOGGER.debug("create multi resource for resource: {}", resource);

		String id = resource.getId();
		Optional<IImmutableNonEmptyPosDoubleMap<IResourceType>> resourceSupplyMap = supplyFactorMapCreator
				.createSupplyMap(resource.getPerson(), resourceTypeMapping);

		// As the log message states, an absent map is treated as a member without needed skills;
		// the member is skipped rather than failing the whole team.
		if (!resourceSupplyMap.isPresent()) {
			LOGGER.debug("resource has no needed skills - ignored");
			return Optional.absent();
		}

		String title = resource.getPerson().getTitle();
        // Combines team and member sort orders, e.g. team order 2 and member order 5 give "2-5";
        // both orders must be non-null, or toString throws a NullPointerException.
        String sortKey = team.getSortOrder().toString() + '-' + resource.getSortOrder().toString();
        IWorkResource workResource = new Resource(id, resourceSupplyMap.get(), supplyFunction, title, sortKey);
		LOGGER.debug("created multi resource: {}", workResource);
		return Optional.of(workResource);
	}


}
