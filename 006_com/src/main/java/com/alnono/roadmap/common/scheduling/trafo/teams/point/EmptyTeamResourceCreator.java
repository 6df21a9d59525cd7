/*
 * Builds the single placeholder work resource used for a team that has no member resources.
 * createEmptyTeamResource wraps a linear team velocity function as the resource's supply function.
 * It gives the resource a weight of 1.0 for every stage and skill type in the mapping, so the team
 * as a whole can take any mapped work. When the mapping has no types at all, it falls back to a
 * dummy type.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.Resource;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.ResourceType;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.ImmutableNonEmptyPosDoublesHashMap;

import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
class EmptyTeamResourceCreator {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmptyTeamResourceCreator.class);

    /**
     * Fixed sort key for the placeholder resource; member resources built in
     * PointResourceTransformer use a "teamOrder-memberOrder" key instead.
     */
    static final String SORT_KEY = "0";

	Set<IWorkResource> createEmptyTeamResource(IResourceTypeMapping resourceTypeMapping, ITeam team, double velocity) {
		LOGGER.debug("create team resource for team: {}", team);
		LinearTeamVelocityFunction teamVelocity = LinearTeamVelocityFunction.createInstance(team, velocity);

		TeamVelocitySupplyWrapper supplyFunction = new TeamVelocitySupplyWrapper(teamVelocity);
		// Union of stage and skill types, so a type present in both gets one entry; e.g. stages
		// {A,B} and skills {B,C} give {A,B,C}, each weighted 1.0.
		IImmutableNonEmptyPosDoubleMap<IResourceType> skillMap = createFullMap(Sets.union(resourceTypeMapping
				.getStageTypeMapping().values(), resourceTypeMapping.getSkillTypeMapping().values()));

		// The id is derived from the team id, so each team yields its own distinct placeholder id.
		IWorkResource teamResource = new Resource("team-resource-" + team.getId(), skillMap, supplyFunction,
                team.getTitle(), SORT_KEY);
		return Sets.newHashSet(teamResource);
	}

	private IImmutableNonEmptyPosDoubleMap<IResourceType> createFullMap(Set<IResourceType> realTypes) {
		Map<IResourceType, Double> map = Maps.newHashMap();
		// Without the dummy entry, an empty mapping would hand an empty map to tryCreate; the
		// dummy type keeps the map non-empty before get() is called.
		if (realTypes.isEmpty()) { // this is a classic team without any stages or
			// skills
			map.put(ResourceType.DUMMY_TYPE, 1.0d);
		}
		for (IResourceType type : realTypes) {
			map.put(type, 1.0);
		}
		return ImmutableNonEmptyPosDoublesHashMap.tryCreate(map).get();
	}
}
