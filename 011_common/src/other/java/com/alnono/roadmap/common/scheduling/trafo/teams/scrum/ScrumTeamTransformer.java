/*
 * Builds one resource group per scrum team. A weekly slot definition is derived from the team's
 * sprint length. Each team resource is turned into a work resource against that same definition,
 * and the group is built from those that succeed, using the team's id, title and sort order. A
 * team whose resource collection is null, or whose resources all drop out, gives an absent result
 * rather than an empty group.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.scrum;

import com.atlassian.pocketknife.api.logging.Log;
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

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public class ScrumTeamTransformer {

    private final static Log LOGGER = Log.with(ScrumTeamTransformer.class);
    private final ScrumResourceTransformer resourceTransformer;
    /**
     * With the public constructor, the resource transformer's work function creator gets its own
     * separate instance, also anchored at time step 0.
     */
    private final WorkDayPresenceFunction workDayPresenceFunction;

    public ScrumTeamTransformer(ITimeTransformer timeTransformer) {
        this(new ScrumResourceTransformer(timeTransformer), new WorkDayPresenceFunction(timeTransformer.getInstant(0)));
    }

    ScrumTeamTransformer(ScrumResourceTransformer resourceTransformer, WorkDayPresenceFunction workDayPresenceFunction) {
        this.resourceTransformer = resourceTransformer;
        this.workDayPresenceFunction = workDayPresenceFunction;
    }


    /**
     * defaultWeekCount counts only when the team gives no sprint length of its own.
     */
    public Optional<IResourceGroup> tryCreateResourceGroup(ITeam team, IResourceTypeMapping resourceTypeMapping, @Nullable Integer defaultWeekCount) {
        LOGGER.debug("create resource group from team: {}", team);
        String id = team.getId();

        Collection<IResource> resources = team.getResources();
        if (resources == null) {
            LOGGER.debug("resources is null - ignored");
            return Optional.absent();
        }

        // Built before any resource is transformed because every member's availability is computed
        // against this one definition, which is then handed to the group as well.
        WorkSlotsDefinition slotDefinition = WeeklyScrumWorkSlots.createForTeam(team, workDayPresenceFunction,
                defaultWeekCount);

        Set<IWorkResource> workResources = createWorkResources(resources, team, resourceTypeMapping, slotDefinition);
        // Also reached when the team has resources but none of them has a mapped skill or an
        // availability function.
        if (workResources.isEmpty()) {
            LOGGER.debug("team has no members - ignored");
            return Optional.absent();
        }

        String title = team.getTitle();
        String sortKey = team.getSortOrder().toString();
        IResourceGroup resourceGroup = ResourceGroupFactory.createResourceGroup(id, workResources, slotDefinition,
                title, sortKey);
        LOGGER.debug("created resource group: {}", resourceGroup);
        return Optional.of(resourceGroup);
    }


    private Set<IWorkResource> createWorkResources(Collection<IResource> resources, ITeam team,
                                                   IResourceTypeMapping resourceTypeMapping, WorkSlotsDefinition workSlotsDefinition) {
        // A HashSet, so work resources that are equal by equals and hashCode collapse to one, and
        // the order of the team's collection is not kept.
        Set<IWorkResource> transformedResources = Sets.newHashSet();

        for (IResource resource : resources) {
            Optional<IWorkResource> transformed = resourceTransformer.tryCreateWorkResource(resource, team,
                    resourceTypeMapping, workSlotsDefinition);

            if (transformed.isPresent()) {
                transformedResources.add(transformed.get());
            }
        }

        return transformedResources;
    }
}
