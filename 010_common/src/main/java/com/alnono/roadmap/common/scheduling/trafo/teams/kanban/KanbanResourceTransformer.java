package com.alnono.roadmap.common.scheduling.trafo.teams.kanban;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.SchedulingPerson;
import com.alnono.roadmap.common.data.entities.people.SchedulingResource;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.SupplyFactorMapCreator;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkFunctionCreator;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;
import com.alnono.roadmap.scheduling.data.resources.Resource;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;

import javax.annotation.concurrent.Immutable;

/**
 * Turns one team member into a work resource for a Kanban team. A member is dropped, not failed,
 * when it lacks supply or availability.
 */
@Immutable
class KanbanResourceTransformer {

    private static final Log LOGGER = Log.with(KanbanResourceTransformer.class);
    private final WorkFunctionCreator workFunctionCreator;
    private final SupplyFactorMapCreator supplyFactorMapCreator;

    /**
     * Creates instance with given parameters.
     *
     * @param workFunctionCreator work function provider for resources
     * @param supplyFactorMapCreator supply factor creator for resources
     */
    KanbanResourceTransformer(WorkFunctionCreator workFunctionCreator,
                              SupplyFactorMapCreator supplyFactorMapCreator) {
        this.workFunctionCreator = workFunctionCreator;
        this.supplyFactorMapCreator = supplyFactorMapCreator;
    }

    /**
     * Creates instance with given parameters.
     *
     * @param timeTransformer provides initial project time related fallback functions
     * @param workDayFunction provides day enabled function for team
     */
    KanbanResourceTransformer(ITimeTransformer timeTransformer,
                              WorkDayPresenceFunction workDayFunction) {
        this(new WorkFunctionCreator(timeTransformer, workDayFunction), new SupplyFactorMapCreator());
    }

    /**
     * Creates team resource related to given team data.
     *
     * @param resource the resource of the work resource
     * @param person the person of the work resource
     * @param team team the resource belongs to
     * @param resourceTypeMapping the skill and stage mapping
     * @param workSlotsDefinition work slot definition for team
     * @return a work resource if resource has a supply capability
     */
    Optional<IWorkResource> tryCreateWorkResource(SchedulingResource resource,
                                                  SchedulingPerson person,
                                                  SchedulingTeam team,
                                                  IResourceTypeMapping resourceTypeMapping,
                                                  WorkSlotsDefinition workSlotsDefinition) {
        LOGGER.debug("create multi resource for resource: %s", resource);
        String id = resource.getId();
        // The supply map is checked first, so an availability function is only built for members
        // with at least one mapped skill or stage.
        Optional<ImmutableNonEmptyPositivePrimitivesMap<IResourceType>> resourceSupplyMap =
                supplyFactorMapCreator.createSupplyMap(person, resourceTypeMapping);
        // An absent map means the member has nothing to supply; it is left out of its team instead
        // of raising an error.
        if (!resourceSupplyMap.isPresent()) {
            LOGGER.debug("resource has no needed skills - ignored");
            return Optional.absent();
        }
        Optional<IWorkSlotFunction> availabilityFunction =
                workFunctionCreator.tryCreateWorkSlotAvailability(resource, person, workSlotsDefinition);
        if (!availabilityFunction.isPresent()) {
            LOGGER.debug("no availability function created - ignored");
            return Optional.absent();
        }
        // Team sort order 3 and resource sort order 12 give "3-12". Both sort orders must be
        // non-null, since toString is called on each.
        String sortKey = team.getSortOrder().toString() + "-" + resource.getSortOrder().toString();

        IWorkResource workResource = new Resource(id,
                resourceSupplyMap.get(),
                availabilityFunction.get(),
                null,
                sortKey);
        LOGGER.debug("created multi resource: %s", workResource);
        return Optional.of(workResource);
    }

}
