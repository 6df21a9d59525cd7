/*
 * Builds the scheduler's resource group for a kanban team. One kanban slot grid is created per
 * team. Each member is then turned into a work resource through the resource transformer, and the
 * resulting set is wrapped with the grid, the title and a sort key into a group. A team whose
 * resource collection is null, or which yields no usable resources, produces no group. The
 * work-day presence function is created once per transformer, from the instant the time
 * transformer returns for 0, and is reused for every team it processes.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.kanban;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.ResourceGroupFactory;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;

import java.util.Collection;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class KanbanTeamTransformer {

    private static final Log LOGGER = Log.with(KanbanTeamTransformer.class);
    private final KanbanResourceTransformer resourceTransformer;
    private final WorkDayPresenceFunction workDayPresenceFunction;

    public KanbanTeamTransformer(ITimeTransformer timeTransformer) {
        this(new KanbanResourceTransformer(timeTransformer), new WorkDayPresenceFunction(timeTransformer.getInstant(0)));
    }

    /**
     * Package-private so the resource transformer and the presence function can be supplied
     * directly.
     */
    KanbanTeamTransformer(KanbanResourceTransformer resourceTransformer, WorkDayPresenceFunction workDayPresenceFunction) {
        this.resourceTransformer = resourceTransformer;
        this.workDayPresenceFunction = workDayPresenceFunction;
    }

    public Optional<IResourceGroup> tryCreateResourceGroup(ITeam team, IResourceTypeMapping resourceTypeMapping) {
        LOGGER.debug("create resource group from team: {}", team);

        String id = team.getId();
        Collection<IResource> resources = team.getResources();

        // A null collection stops here, before any slot grid is built. An empty collection passes
        // and is rejected below, because it yields no work resources.
        if (resources == null) return Optional.absent();
        // The same grid is handed to every member's availability function and to the group, so all
        // of them share one slot definition.
        WorkSlotsDefinition workSlotDefitition = KanbanSlots.createForTeam(team, workDayPresenceFunction);
        Set<IWorkResource> workResources = createWorkResources(resources, team, resourceTypeMapping, workSlotDefitition);

        // Reached both for an empty team and for a team whose members were all skipped by the
        // resource transformer.
        if (workResources.isEmpty()) {
            LOGGER.debug("team has no members - ignored");
            return Optional.absent();
        }

        String title = team.getTitle();
        // Unlike each member's key, the group key is the team sort order alone.
        String sortKey = team.getSortOrder().toString();
        IResourceGroup resourceGroup = ResourceGroupFactory.createResourceGroup(id, workResources, workSlotDefitition, title, sortKey);

        LOGGER.debug("created resource group: {}", resourceGroup);
        return Optional.of(resourceGroup);
    }

    private Set<IWorkResource> createWorkResources(Collection<IResource> resources, ITeam team, IResourceTypeMapping resourceTypeMapping, WorkSlotsDefinition workSlotsDefinition) {
        LOGGER.debug("create multi resources from resources: {}", Joiner.on(",").join(resources));
        // A hash set, so a resource equal to one already added is kept only once.
        Set<IWorkResource> workResources = Sets.newHashSet();

        for (IResource resource : resources) {
            Optional<IWorkResource> workResource = resourceTransformer.tryCreateWorkResource(resource, team, resourceTypeMapping, workSlotsDefinition);

            // Members that cannot be transformed are dropped here with no further trace in this
            // class.
            if (workResource.isPresent()) workResources.add(workResource.get());
        }

        LOGGER.debug("created multi resources: {}", Joiner.on(",").join(workResources));
        return workResources;
    }
}
