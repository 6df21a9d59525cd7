/*
 * Turns one team member into a schedulable work resource, or into nothing. Supply factors per
 * resource type come from the person and the type mapping, and availability comes from the work
 * function creator over the team's slot definition. Both must be present before a Resource is
 * built; if either is missing the result is absent, with a debug log instead of an error.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.scrum;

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

@Immutable
class ScrumResourceTransformer {

    private final static Log LOGGER = Log.with(ScrumResourceTransformer.class);
    private final WorkFunctionCreator workFunctionCreator;
    private final SupplyFactorMapCreator supplyFactorMapCreator;

    /**
     * Anchors the presence function at the instant of time step 0, so availability is measured
     * from the same origin as the time transformer.
     */
    ScrumResourceTransformer(ITimeTransformer timeTransformer) {
        this(new WorkFunctionCreator(timeTransformer, new WorkDayPresenceFunction(timeTransformer.getInstant(0))), new SupplyFactorMapCreator());
    }

    ScrumResourceTransformer(WorkFunctionCreator workFunctionCreator, SupplyFactorMapCreator supplyFactorMapCreator) {
        this.workFunctionCreator = workFunctionCreator;
        this.supplyFactorMapCreator = supplyFactorMapCreator;
    }

    /**
     * Checks skills before availability, so an availability function is never built for a person
     * without any mapped skill. The team and resource sort orders must be non-null, since toString
     * is called on both.
     */
    Optional<IWorkResource> tryCreateWorkResource(SchedulingResource resource, SchedulingPerson person, SchedulingTeam team,
                                                  IResourceTypeMapping resourceTypeMapping, WorkSlotsDefinition workSlotsDefinition) {
        LOGGER.debug("create multi resource for resource: {}", resource);
        String id = resource.getId();

        Optional<ImmutableNonEmptyPositivePrimitivesMap<IResourceType>> resourceSupplyMap = supplyFactorMapCreator.createSupplyMap(person,
                resourceTypeMapping);
        if (!resourceSupplyMap.isPresent()) {
            LOGGER.debug("resource has no needed skills - ignored");
            return Optional.absent();
        }

        Optional<IWorkSlotFunction> availabilityFunction = workFunctionCreator.tryCreateWorkSlotAvailability(resource, person,
                workSlotsDefinition);
        if (!availabilityFunction.isPresent()) {
            LOGGER.debug("no availability function created - ignored");
            return Optional.absent();
        }

        // Team order comes first so that keys of one team share a prefix; with team order 3 and
        // resource order 1 the key is "3-1".
        String sortKey = team.getSortOrder().toString() + "-" + resource.getSortOrder().toString();
        IWorkResource workResource = new Resource(id, resourceSupplyMap.get(), availabilityFunction.get(), null, sortKey);
        LOGGER.debug("created multi resource: {}", workResource);
        return Optional.of(workResource);
    }

}
