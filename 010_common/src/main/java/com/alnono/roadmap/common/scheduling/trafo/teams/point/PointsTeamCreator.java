/*
 * Turns one scheduling team of a plan into an optional resource group for point-based scheduling.
 * createWorkResources first builds the team's slot definition and its velocity from the plan's
 * global sprint length and default velocity. It then asks one of two supply creators, picked by
 * the team's auto-adjust-to-absences flag, for a supply function per team resource. Each resource
 * that gets a supply map from SupplyFactorMapCreator becomes a Resource; the rest are skipped, and
 * a team left with none yields absent. All collaborators are fixed at construction, and the class
 * keeps no other state.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.SchedulingPerson;
import com.alnono.roadmap.common.data.entities.people.SchedulingResource;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.SupplyFactorMapCreator;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints.ScrumSprintTransformer;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;
import com.alnono.roadmap.scheduling.data.resources.Resource;
import com.alnono.roadmap.scheduling.data.resources.ResourceGroupFactory;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;

import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class PointsTeamCreator extends BasePointTeamTransformer {

    private static final Log LOGGER = Log.with(PointsTeamCreator.class);

    private final SupplyFactorMapCreator supplyFactorMapCreator;

    private final AvailabilityRatioSupplyFunctionCreator availabilityRatioSupplyFunctionCreator;

    private final TeamQuotaSupplyFunctionCreator teamQuotaSupplyFunctionCreator;

    /**
     * Builds both supply creators and the sprint transformer from the same time transformer and
     * presence function, so slots and presence agree across all of them.
     */
    public PointsTeamCreator(ITimeTransformer timeTransformer, WorkDayPresenceFunction workDayPresenceFunction) {
        this(new AvailabilityRatioSupplyFunctionCreator(timeTransformer, workDayPresenceFunction),
                new TeamQuotaSupplyFunctionCreator(timeTransformer, workDayPresenceFunction),
                new SupplyFactorMapCreator(), new ScrumSprintTransformer(timeTransformer, workDayPresenceFunction));
    }

    /**
     * The sprint transformer goes to the base class, which keeps it as the sprintTransformer that
     * createWorkResources uses for the slot definition.
     */
    PointsTeamCreator(final AvailabilityRatioSupplyFunctionCreator availabilityRatioSupplyFunctionCreator,
            final TeamQuotaSupplyFunctionCreator teamQuotaSupplyFunctionCreator,
            final SupplyFactorMapCreator supplyFactorMapCreator, final ScrumSprintTransformer sprintTransformer) {
        super(sprintTransformer);

        this.availabilityRatioSupplyFunctionCreator = availabilityRatioSupplyFunctionCreator;
        this.teamQuotaSupplyFunctionCreator = teamQuotaSupplyFunctionCreator;
        this.supplyFactorMapCreator = supplyFactorMapCreator;
    }

    public Optional<IResourceGroup> createWorkResources(SchedulingTeam team,
            IResourceTypeMapping resourceTypeMapping, SchedulingPlan plan) {
        // setup slots and velocity for the team
        WorkSlotsDefinition slotDefinition = sprintTransformer.createWorkSlotDefinition(team,
                plan.getPlanConfiguration().getGlobalSprintLength());
        // The velocity comes from the inherited getVelocity, given the plan's global default
        // velocity. This single float feeds every resource's supply function below.
        float velocity = getVelocity(team, plan.getPlanConfiguration().getGlobalDefaultVelocity());

        // create resource availability
        Map<SchedulingResource, IWorkSlotFunction> resourceAvailabilities = getResourceAvailabilities(team, plan,
                slotDefinition, velocity);

        Set<IWorkResource> transformedResources = Sets.newHashSet();

        // The person is fetched with Optional.get, so every resource's person id must be known to
        // the plan, or Guava throws IllegalStateException.
        for (Map.Entry<SchedulingResource, IWorkSlotFunction> entry : resourceAvailabilities.entrySet()) {
            Optional<IWorkResource> transformed = tryCreateWorkResource(entry.getKey(),
                    plan.getPerson(entry.getKey().getPersonId()).get(), resourceTypeMapping, team, entry.getValue());
            if (transformed.isPresent()) {
                transformedResources.add(transformed.get());
            }
        }

        // A team returns absent instead of an empty group when every resource was dropped. That
        // happens when none got a supply map, or when the creator returned no functions because no
        // resource got an availability.
        if (transformedResources.isEmpty()) {
            LOGGER.debug("team has no transformed resources - ignored");
            return Optional.absent();
        }

        // The group keys on the team id and the team's sort order as a string. It reuses the slot
        // definition that the supply functions were built against.
        IResourceGroup group = ResourceGroupFactory.createResourceGroup(team.getId(), transformedResources,
                slotDefinition, null, team.getSortOrder().toString());
        LOGGER.debug("created resource group: %s", group);
        return Optional.of(group);
    }

    private Map<SchedulingResource, IWorkSlotFunction> getResourceAvailabilities(SchedulingTeam team,
            SchedulingPlan plan, WorkSlotsDefinition slotsDefinition, float velocity) {

        // A null flag counts as false, so the team-quota creator handles every team except those
        // with an explicit true, which go to the availability-ratio creator.
        if (team.getAutoAdjustToAbsences() != null && team.getAutoAdjustToAbsences()) {
            return availabilityRatioSupplyFunctionCreator.getResourceSupplyFunctions(team, plan, slotsDefinition,
                    velocity);
        }

        return teamQuotaSupplyFunctionCreator.getResourceSupplyFunctions(team, plan, slotsDefinition, velocity);
    }

    private Optional<IWorkResource> tryCreateWorkResource(final SchedulingResource resource,
            final SchedulingPerson person, IResourceTypeMapping resourceTypeMapping,
            final SchedulingTeam team, final IWorkSlotFunction supplyFunction) {

        LOGGER.debug("create multi resource for resource: %s", resource);

        String id = resource.getId();
        Optional<ImmutableNonEmptyPositivePrimitivesMap<IResourceType>> resourceSupplyMap = supplyFactorMapCreator
                .createSupplyMap(person, resourceTypeMapping);
        // An absent supply map drops only this resource; the other resources of the team are still
        // turned into Resources.
        if (!resourceSupplyMap.isPresent()) {
            LOGGER.debug("resource has no needed skills - ignored");
            return Optional.absent();
        }

        // The sort key joins both sort orders with a dash, so team sort order 3 and resource sort
        // order 7 give the key 3-7.
        String sortKey = team.getSortOrder().toString() + "-" + resource.getSortOrder().toString();
        IWorkResource workResource = new Resource(
                id, resourceSupplyMap.get(), supplyFunction, null, sortKey);
        LOGGER.debug("created multi resource: %s", workResource);
        return Optional.of(workResource);
    }
}
