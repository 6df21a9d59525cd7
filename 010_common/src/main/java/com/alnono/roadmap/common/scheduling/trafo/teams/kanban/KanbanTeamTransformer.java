/*
 * Turns a Kanban team into an optional resource group for scheduling. tryCreateResourceGroup first
 * rejects teams whose presence function has every day disabled or whose resource list is null. It
 * then builds one KanbanSlots definition for the team and passes each resource, with its mapped
 * person, through KanbanResourceTransformer. Only the resources that yield a work resource join
 * the group, and a team left with none yields no group. The one presence function is shared: it
 * drives the all-disabled check and the slot definition, and the public constructor also hands it
 * to the resource transformer.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.kanban;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.SchedulingResource;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.plans.PersonMapping;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.ResourceGroupFactory;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;

import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class KanbanTeamTransformer {

    private static final Log LOGGER = Log.with(KanbanTeamTransformer.class);
    /**
     * Builds each member's work resource; an empty Optional means that member is left out of the
     * group.
     */
    private final KanbanResourceTransformer resourceTransformer;
    private final WorkDayPresenceFunction workDayPresenceFunction;

    /**
     * Creates instance with given parameters.
     *
     * @param timeTransformer provides initial project time related fallback functions
     * @param workDayPresenceFunction provides day enabled function for team
     */
    public KanbanTeamTransformer(ITimeTransformer timeTransformer,
                                 WorkDayPresenceFunction workDayPresenceFunction) {
        // The same presence function goes to the resource transformer (for its availability
        // functions) and to this instance (for the slot definition), so both see the same working
        // days.
        this(new KanbanResourceTransformer(timeTransformer, workDayPresenceFunction), workDayPresenceFunction);
    }

    /**
     * Creates instance with given parameters.
     *
     * @param resourceTransformer resource transformer for resources
     * @param workDayPresenceFunction provides day enabled function for team
     */
    KanbanTeamTransformer(KanbanResourceTransformer resourceTransformer,
                                 WorkDayPresenceFunction workDayPresenceFunction) {
        this.resourceTransformer = resourceTransformer;
        this.workDayPresenceFunction = workDayPresenceFunction;
    }

    /**
     * Creates resource group from given team.
     *
     * @param team the team to transform
     * @param resourceTypeMapping the resource type mapping (skills stages)
     * @param personMapping person mapping for resources
     * @return a resource group for given team
     */
    public Optional<IResourceGroup> tryCreateResourceGroup(SchedulingTeam team,
                                                                 IResourceTypeMapping resourceTypeMapping,
                                                                 PersonMapping personMapping) {
        LOGGER.debug("create resource group from team: %s", team);
        // Checked before anything else, so a team with no enabled day is dropped without reading
        // its resources.
        if (workDayPresenceFunction.isAllDisabled()) {
            return Optional.absent();
        }

        String id = team.getId();
        List<? extends SchedulingResource> resources = team.getResources();
        // Only null ends here; an empty list goes on and ends as absent at the empty-set check
        // below.
        if (resources == null) {
            return Optional.absent();
        }
        // Built once and shared by every member's availability function and by the group, so all
        // of them use the same one-slot-per-time-step layout.
        WorkSlotsDefinition workSlotDefitition = KanbanSlots.createForTeam(team, workDayPresenceFunction);
        Set<IWorkResource> workResources = createWorkResources(resources,
                team,
                resourceTypeMapping,
                workSlotDefitition,
                personMapping);
        // Empty when every resource lacked a mapped skill or an availability function, or when the
        // list itself was empty.
        if (workResources.isEmpty()) {
            LOGGER.debug("team has no members - ignored");
            return Optional.absent();
        }
        // The group key is the team order alone, while each member's key is the team order, a dash
        // and the resource order. For example, team 3 with resource 5 gives "3-5".
        String sortKey = team.getSortOrder().toString();

        IResourceGroup resourceGroup =
                ResourceGroupFactory.createResourceGroup(id, workResources, workSlotDefitition, null, sortKey);
        LOGGER.debug("created resource group: %s", resourceGroup);
        return Optional.of(resourceGroup);
    }

    /**
     * Walks the resources in list order and builds a work resource for each one. The person lookup
     * is unwrapped with get(), so every resource's person id must be present in the mapping.
     */
    private Set<IWorkResource> createWorkResources(List<? extends SchedulingResource> resources,
                                                   SchedulingTeam team,
                                                   IResourceTypeMapping resourceTypeMapping,
                                                   WorkSlotsDefinition workSlotsDefinition,
                                                   PersonMapping personMapping) {
        LOGGER.debug("create multi resources from resources: %s", Joiner.on(",").join(resources));
        // A hash set keeps no list order, and work resources that are equal under their equals
        // method end up as one entry.
        Set<IWorkResource> workResources = Sets.newHashSet();
        for (SchedulingResource resource : resources) {
            Optional<IWorkResource> workResource = resourceTransformer.tryCreateWorkResource(resource,
                    personMapping.getPerson(resource.getPersonId()).get(),
                    team,
                    resourceTypeMapping,
                    workSlotsDefinition);
            // Absent results are skipped here; the resource transformer logs the reason.
            if (workResource.isPresent()) {
                workResources.add(workResource.get());
            }
        }
        LOGGER.debug("created multi resources: %s", Joiner.on(",").join(workResources));
        return workResources;
    }

}
