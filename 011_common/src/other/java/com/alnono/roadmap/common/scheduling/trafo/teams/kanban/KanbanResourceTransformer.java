/*
 * Turns one team member into a schedulable work resource for a kanban team, or yields nothing when
 * the member cannot be used. The person is first mapped to supply factors per resource type. Then
 * an availability function is built over the given work slots. Only when both steps succeed is a
 * Resource assembled, with the member id, the person's title and a sort key that combines team
 * order and member order.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.kanban;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.SupplyFactorMapCreator;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkFunctionCreator;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;
import com.alnono.roadmap.scheduling.data.resources.Resource;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;

import javax.annotation.concurrent.Immutable;

@Immutable
class KanbanResourceTransformer {

    private static final Log LOGGER = Log.with(KanbanResourceTransformer.class);
    private final WorkFunctionCreator workFunctionCreator;
    private final SupplyFactorMapCreator supplyFactorMapCreator;

    /**
     * Package-private so both collaborators can be supplied directly. The other constructor builds
     * default ones from a time transformer.
     */
    KanbanResourceTransformer(WorkFunctionCreator workFunctionCreator, SupplyFactorMapCreator supplyFactorMapCreator) {
        this.workFunctionCreator = workFunctionCreator;
        this.supplyFactorMapCreator = supplyFactorMapCreator;
    }

    /**
     * Default wiring: the work function creator is bound to the given time transformer, and the
     * supply map creator needs no arguments.
     */
    KanbanResourceTransformer(ITimeTransformer timeTransformer) {
        this(new WorkFunctionCreator(timeTransformer), new SupplyFactorMapCreator());
    }

    /**
     * Returns absent instead of throwing for members that cannot contribute, so callers can simply
     * skip them. The skill check runs first, so a member without matching skills never reaches
     * availability creation.
     */
    Optional<IWorkResource> tryCreateWorkResource(IResource resource, ITeam team, IResourceTypeMapping resourceTypeMapping, WorkSlotsDefinition workSlotsDefinition) {
        LOGGER.debug("create multi resource for resource: {}", resource);

        String id = resource.getId();
        // An absent map is treated as the person having none of the resource types the mapping
        // needs.
        Optional<ImmutableNonEmptyPositivePrimitivesMap<IResourceType>> resourceSupplyMap = supplyFactorMapCreator.createSupplyMap(resource.getPerson(), resourceTypeMapping);

        if (!resourceSupplyMap.isPresent()) {
            LOGGER.debug("resource has no needed skills - ignored");
            return Optional.absent();
        }

        Optional<IWorkSlotFunction> availabilityFunction = workFunctionCreator.tryCreateWorkSlotAvailability(resource, workSlotsDefinition);

        if (!availabilityFunction.isPresent()) {
            LOGGER.debug("no availability function created - ignored");
            return Optional.absent();
        }

        String title = resource.getPerson().getTitle();
        // Team order comes first and member order second, e.g. team sort order 3 and member sort
        // order 12 give "3-12". Both sort orders are dereferenced, so a null one throws here.
        String sortKey = team.getSortOrder().toString() + "-" + resource.getSortOrder().toString();
        IWorkResource workResource = new Resource(id, resourceSupplyMap.get(), availabilityFunction.get(), title, sortKey);

        LOGGER.debug("created multi resource: {}", workResource);
        return Optional.of(workResource);
    }
}
