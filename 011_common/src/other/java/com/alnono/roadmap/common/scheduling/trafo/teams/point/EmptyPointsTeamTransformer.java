/*
 * Creates a resource group for a point-based team without looking at its members. The group holds
 * a single synthetic resource whose supply comes from the team's velocity function. Its skill map
 * gives factor 1.0 to every stage and skill type in the mapping. Slots are weekly scrum slots
 * built with the plan's global sprint length. Velocity falls back from the team value to the plan
 * default and then to a fixed value.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.common.scheduling.trafo.teams.scrum.WeeklyScrumWorkSlots;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.Resource;
import com.alnono.roadmap.scheduling.data.resources.ResourceGroupFactory;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.ResourceType;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.collection.ImmutableNonEmptyPositiveTroveMap;

import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class EmptyPointsTeamTransformer
        extends BasePointTeamTransformer
{

    private static final Log LOGGER = Log.with(EmptyPointsTeamTransformer.class);
    /**
     * Sort key of the single synthetic resource inside its group; the group itself sorts by the
     * team sort order.
     */
    static final String SORT_KEY = "0";

    public EmptyPointsTeamTransformer(ITimeTransformer timeTransformer) {
        super(timeTransformer);
    }

    EmptyPointsTeamTransformer(WorkDayPresenceFunction workDayPresenceFunction) {
        super(workDayPresenceFunction);
    }

    public IResourceGroup createEmptyTeam(ITeam team, IResourceTypeMapping resourceTypeMapping, IPlanConfiguration planConfiguration) {
        LOGGER.debug("create team resource for team: {}", team);

        // The inherited presence function and the plan's global sprint length together define the
        // slot grid.
        WorkSlotsDefinition slotDefinition = WeeklyScrumWorkSlots.createForTeam(team, workDayPresenceFunction, planConfiguration.getGlobalSprintLength());

        float velocity = getVelocity(team, planConfiguration.getGlobalDefaultVelocity());
        // The team's incremental adjustment is read here, and a missing one is treated as 0.
        LinearTeamVelocityFunction teamVelocity = LinearTeamVelocityFunction.createInstance(team, velocity);
        TeamVelocitySupplyWrapper supplyFunction = new TeamVelocitySupplyWrapper(teamVelocity);
        // A type present in both the stage mapping and the skill mapping appears only once, since
        // the union is a set.
        ImmutableNonEmptyPositivePrimitivesMap<IResourceType> skillMap = createFullMap(Sets.union(resourceTypeMapping.getStageTypeMapping().values(),
                                                                                                 resourceTypeMapping.getSkillTypeMapping().values()));

        // The resource id is derived from the team id, e.g. team id 5 gives "team-resource-5",
        // while the group keeps id 5.
        IWorkResource teamResource = new Resource("team-resource-" + team.getId(), skillMap, supplyFunction, team.getTitle(), SORT_KEY);
        IResourceGroup group = ResourceGroupFactory.createResourceGroup(team.getId(), Sets.newHashSet(teamResource), slotDefinition, team.getTitle(), team.getSortOrder().toString());

        LOGGER.debug("created resource group: {}", group);
        return group;
    }

    private ImmutableNonEmptyPositivePrimitivesMap<IResourceType> createFullMap(Set<IResourceType> realTypes) {
        Map<IResourceType, Float> map = Maps.newHashMap();

        // With no mapped types the dummy type keeps the map from being empty before it reaches
        // tryCreate and get() below. Every factor is 1.0.
        if (realTypes.isEmpty()) { map.put(ResourceType.DUMMY_TYPE, 1.0f); }

        for (IResourceType type : realTypes) { map.put(type, 1.0f); }

        return ImmutableNonEmptyPositiveTroveMap.tryCreate(map).get();
    }
}
