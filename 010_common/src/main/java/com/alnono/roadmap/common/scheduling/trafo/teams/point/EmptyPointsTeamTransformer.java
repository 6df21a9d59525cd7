/*
 * Builds a resource group that represents a whole points team as one resource. The group uses the
 * team's sprint slot definition, built from the global sprint length. The single resource's supply
 * comes from the team velocity, found through the base class fallback. It supplies factor 1 for
 * every stage and skill type in the mapping, or for a dummy type when the mapping has none.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.plans.SchedulingConfig;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints.ScrumSprintTransformer;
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
public class EmptyPointsTeamTransformer extends BasePointTeamTransformer {

    private static final Log LOGGER = Log.with(EmptyPointsTeamTransformer.class);
    /**
     * The fixed sort key for the single team resource, so it doesn't depend on any member order.
     */
    static final String SORT_KEY = "0";

    /**
     * Creates instance with given parameters.
     *
     * @param timeTransformer         provides initial project time related fallback functions
     * @param workDayPresenceFunction provides day enabled function for team
     */
    public EmptyPointsTeamTransformer(ITimeTransformer timeTransformer, WorkDayPresenceFunction workDayPresenceFunction) {
        super(timeTransformer, workDayPresenceFunction);
    }

    EmptyPointsTeamTransformer(ScrumSprintTransformer sprintTransformer) {
        super(sprintTransformer);
    }

    public IResourceGroup createEmptyTeam(SchedulingTeam team, IResourceTypeMapping resourceTypeMapping, SchedulingConfig planConfiguration) {
        LOGGER.debug("create team resource for team: %s", team);
        WorkSlotsDefinition slotDefinition = sprintTransformer.createWorkSlotDefinition(team, planConfiguration.getGlobalSprintLength());

        float velocity = getVelocity(team, planConfiguration.getGlobalDefaultVelocity());
        LinearTeamVelocityFunction teamVelocity = LinearTeamVelocityFunction.createInstance(team, velocity);
        TeamVelocitySupplyWrapper supplyFunction = new TeamVelocitySupplyWrapper(teamVelocity);
        // A set union, so a type that is both a stage and a skill type appears once.
        ImmutableNonEmptyPositivePrimitivesMap<IResourceType> skillMap =
                createFullMap(Sets.union(resourceTypeMapping.getStageTypeMapping().values(),
                                         resourceTypeMapping.getSkillTypeMapping().values()));
        // The id is the team id with a prefix; for example, team "7" gives "team-resource-7".
        IWorkResource teamResource = new Resource("team-resource-" + team.getId(), skillMap, supplyFunction, null, SORT_KEY);
        // The group holds exactly this one resource and is sorted by the team's sort order.
        IResourceGroup group = ResourceGroupFactory.createResourceGroup(team.getId(), Sets.newHashSet(teamResource),
                slotDefinition, null, team.getSortOrder().toString());

        LOGGER.debug("created resource group: %s", group);
        return group;
    }

    /**
     * Gives every type a factor of 1.0. An empty set gets the dummy type, so the map passed to
     * tryCreate is never empty and the final get() sees a present value.
     */
    private ImmutableNonEmptyPositivePrimitivesMap<IResourceType> createFullMap(Set<IResourceType> realTypes) {
        Map<IResourceType, Float> map = Maps.newHashMap();
        if (realTypes.isEmpty()) {
            // add dummy type when no resource types were defined
            map.put(ResourceType.DUMMY_TYPE, 1f);
        }
        for (IResourceType type : realTypes) {
            map.put(type, 1.0f);
        }
        return ImmutableNonEmptyPositiveTroveMap.tryCreate(map).get();
    }
}
