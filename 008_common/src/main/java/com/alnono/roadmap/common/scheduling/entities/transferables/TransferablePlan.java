/*
 * Builds a self-contained snapshot of a scheduling plan by walking the source once in its
 * constructor and wrapping each part in the matching Transferable class. Streams, work items,
 * teams and stages are kept as lists in source order, and persons go into a map keyed by person
 * id. Work items and persons are built against the source plan's stages. Every getter answers from
 * the stored fields.
 */
package com.alnono.roadmap.common.scheduling.entities.transferables;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.people.SchedulingPerson;
import com.alnono.roadmap.common.data.entities.people.SchedulingResource;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.plans.SchedulingConfig;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.data.entities.releases.SchedulingStream;
import com.alnono.roadmap.common.data.entities.skills.SchedulingStage;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;

import java.util.List;
import java.util.Map;

/**
 * A copy of everything of a plan that scheduling reads, made of plain fields so that it can be
 * sent to the calculation service as JSON. Persons are those of the teams' resources.
 */
public class TransferablePlan implements SchedulingPlan {

    private String id;
    private Long schedulingVersion;
    private Long date;
    private TransferablePlanConfiguration planConfiguration;
    private List<TransferableStream> streams;
    private List<TransferableWorkItem> workItems;
    private List<TransferableTeam> teams;
    private List<TransferableStage> stages;
    private Map<String, TransferablePerson> persons;

    public TransferablePlan(SchedulingPlan plan) {
        id = plan.getId();
        schedulingVersion = plan.getSchedulingVersion();
        // The optional date is stored as a nullable Long and rewrapped by getDate, so an absent
        // date stays absent.
        date = plan.getDate().orNull();
        planConfiguration = new TransferablePlanConfiguration(plan.getPlanConfiguration());
        streams = Lists.newArrayList();
        for (SchedulingStream stream : plan.getStreams()) {
            streams.add(new TransferableStream(stream));
        }
        workItems = Lists.newArrayList();
        for (SchedulingWorkItem workItem : plan.getWorkItems()) {
            workItems.add(new TransferableWorkItem(workItem, plan.getStages()));
        }
        teams = Lists.newArrayList();
        // Only persons referenced by some team resource are copied. If the same person appears in
        // several teams, the later put replaces an equal copy. A resource whose person id the plan
        // cannot resolve is skipped without error.
        persons = Maps.newHashMap();
        for (SchedulingTeam team : plan.getTeams()) {
            teams.add(new TransferableTeam(team));
            for (SchedulingResource resource : team.getResources()) {
                Optional<? extends SchedulingPerson> person = plan.getPerson(resource.getPersonId());
                if (person.isPresent()) {
                    persons.put(resource.getPersonId(), new TransferablePerson(person.get(), plan.getStages()));
                }
            }
        }
        // Stages are copied last, but this order is harmless because the work item and person
        // constructors above read the source stages, not this list.
        stages = Lists.newArrayList();
        for (SchedulingStage stage : plan.getStages()) {
            stages.add(new TransferableStage(stage));
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public SchedulingConfig getPlanConfiguration() {
        return planConfiguration;
    }

    @Override
    public Optional<? extends SchedulingWorkItem> getWorkItem(String workItemId) {
        // Linear scan that returns the first work item with the given id, or absent when none
        // matches.
        for (TransferableWorkItem workItem : workItems) {
            if (workItem.getId().equals(workItemId)) {
                return Optional.of(workItem);
            }
        }
        return Optional.absent();
    }

    @Override
    public Optional<Long> getDate() {
        return Optional.fromNullable(date);
    }

    @Override
    public List<? extends SchedulingStream> getStreams() {
        return streams;
    }

    @Override
    public List<? extends SchedulingWorkItem> getWorkItems() {
        return workItems;
    }

    @Override
    public List<? extends SchedulingTeam> getTeams() {
        return teams;
    }

    @Override
    public List<? extends SchedulingStage> getStages() {
        return stages;
    }

    @Override
    public Long getSchedulingVersion() {
        return schedulingVersion;
    }

    /**
     * Returns absent for any person not attached to a team resource, even if the source plan could
     * resolve that person.
     */
    @Override
    public Optional<? extends SchedulingPerson> getPerson(String personId) {
        return Optional.fromNullable(persons.get(personId));
    }
}
