/*
 * Turns one team into a scheduling resource group, or into nothing when none of its resources can
 * be used. It builds weekly scrum work slots from the plan's global sprint length and takes a
 * velocity from the team and the plan's default velocity. It then picks one of two supply
 * strategies based on the team's auto-adjust-to-absences flag. Each resource with a supply
 * function and a skill supply map becomes a Resource. All resources share the same slot
 * definition, which is then used to build the group.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.SupplyFactorMapCreator;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.common.scheduling.trafo.teams.scrum.WeeklyScrumWorkSlots;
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
     * Both supply creators are built on the same time transformer, and the presence function is
     * anchored at the instant of time step 0.
     */
    public PointsTeamCreator(ITimeTransformer timeTransformer) {
        this(new AvailabilityRatioSupplyFunctionCreator(timeTransformer),
                new TeamQuotaSupplyFunctionCreator(timeTransformer),
                new SupplyFactorMapCreator(),
                new WorkDayPresenceFunction(timeTransformer.getInstant(0)));
    }

    /**
     * Lets the collaborators be injected; the presence function is passed to the base class, which
     * holds it as workDayPresenceFunction for createWorkResources.
     */
    PointsTeamCreator(AvailabilityRatioSupplyFunctionCreator availabilityRatioSupplyFunctionCreator,
                      TeamQuotaSupplyFunctionCreator teamQuotaSupplyFunctionCreator,
                      SupplyFactorMapCreator supplyFactorMapCreator,
                      WorkDayPresenceFunction workDayPresenceFunction) {
        super(workDayPresenceFunction);
        this.availabilityRatioSupplyFunctionCreator = availabilityRatioSupplyFunctionCreator;
        this.teamQuotaSupplyFunctionCreator = teamQuotaSupplyFunctionCreator;
        this.supplyFactorMapCreator = supplyFactorMapCreator;
    }

    /**
     * Creates a resource group for the specified team containing all its resources.
     *
     * @param team                   a team to convert
     * @param resourceTypeMapping    a mapping of skills to internal id's
     * @param planConfiguration      the plan settings providing sprint length and default velocity
     * @return a resource group representing the team
     */
    public Optional<IResourceGroup> createWorkResources(ITeam team, IResourceTypeMapping resourceTypeMapping, IPlanConfiguration planConfiguration) {
        // The slot definition is built first because the supply functions and the final group must
        // use the same slot layout.
        WorkSlotsDefinition slotDefinition = WeeklyScrumWorkSlots.createForTeam(team, workDayPresenceFunction,
                planConfiguration.getGlobalSprintLength());
        float velocity = getVelocity(team, planConfiguration.getGlobalDefaultVelocity());
        // Keys are only resources that got a supply function. On the quota path, a team with null
        // or empty resources fails a precondition here instead of returning absent.
        Map<IResource, IWorkSlotFunction> resourceAvailabilities = getResourceAvailabilities(team, slotDefinition, velocity);

        Set<IWorkResource> transformedResources = Sets.newHashSet();
        for (Map.Entry<IResource, IWorkSlotFunction> entry : resourceAvailabilities.entrySet()) {
            Optional<IWorkResource> transformed = tryCreateWorkResource(entry.getKey(), resourceTypeMapping, team, entry.getValue());
            if (transformed.isPresent()) {
                transformedResources.add(transformed.get());
            }
        }

        // For example, if no resource has a skill in the mapping, every tryCreateWorkResource call
        // returns absent. The team then yields no group rather than an empty one.
        if (transformedResources.isEmpty()) {
            LOGGER.debug("team has no transformed resources - ignored");
            return Optional.absent();
        }

        // The group takes its id and title from the team and uses the team's sort order as a
        // string for its sort key.
        IResourceGroup group = ResourceGroupFactory.createResourceGroup(team.getId(), transformedResources, slotDefinition, team.getTitle(), team.getSortOrder().toString());
        LOGGER.debug("created resource group: {}", group);
        return Optional.of(group);
    }

    /**
     * A null auto-adjust flag counts as false, so such teams get the team-quota supply functions.
     */
    private Map<IResource, IWorkSlotFunction> getResourceAvailabilities(ITeam team, WorkSlotsDefinition slotsDefinition, float velocity) {
        Boolean autoAdjustToAbsences = team.getAutoAdjustToAbsences();
        if (autoAdjustToAbsences != null && autoAdjustToAbsences) {
            return availabilityRatioSupplyFunctionCreator.getResourceSupplyFunctions(team, slotsDefinition, velocity);
        } else {
            return teamQuotaSupplyFunctionCreator.getResourceSupplyFunctions(team, slotsDefinition, velocity);
        }
    }

    /**
     * Returns absent when the person has no supply factors for the mapped resource types. The
     * supply function passed in is used unchanged.
     */
    private Optional<IWorkResource> tryCreateWorkResource(IResource resource, IResourceTypeMapping resourceTypeMapping, ITeam team, IWorkSlotFunction supplyFunction) {
        LOGGER.debug("create multi resource for resource: {}", resource);
        String id = resource.getId();
        Optional<ImmutableNonEmptyPositivePrimitivesMap<IResourceType>> resourceSupplyMap = supplyFactorMapCreator.createSupplyMap(resource.getPerson(), resourceTypeMapping);
        if (!resourceSupplyMap.isPresent()) {
            LOGGER.debug("resource has no needed skills - ignored");
            return Optional.absent();
        }
        String title = resource.getPerson().getTitle();
        // Prefixes the resource sort order with the team's, so a team with sort order 3 and a
        // resource with sort order 7 give "3-7".
        String sortKey = team.getSortOrder().toString() + "-" + resource.getSortOrder().toString();
        IWorkResource workResource = new Resource(id, resourceSupplyMap.get(), supplyFunction, title, sortKey);

        LOGGER.debug("created multi resource: {}", workResource);
        return Optional.of(workResource);
    }

}
