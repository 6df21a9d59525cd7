/*
 * Snapshot of a team's planning settings together with its resources and sprints. The constructor
 * copies the scalar settings as read and wraps each resource as a TransferableResource in source
 * order. It also turns the sprint list into TransferableIntervals. The persons behind the
 * resources are not copied here; TransferablePlan copies them by looking up each resource's person
 * id.
 */
package com.alnono.roadmap.common.scheduling.entities.transferables;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IterationStartType;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.entities.people.SchedulingResource;
import com.alnono.roadmap.common.data.entities.people.SchedulingSprint;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;

import java.util.List;

class TransferableTeam implements SchedulingTeam {

    private String id;
    private PlanningMode planningMode;
    private Integer weeksPerSprint;
    private Double velocity;
    private Double incrementalAdjustment;
    private Boolean autoAdjustToAbsences;
    private List<TransferableResource> resources;
    private List<TransferableInterval> sprints;
    private IterationStartType iterationStartType;
    private Long sortOrder;

    TransferableTeam(SchedulingTeam team) {
        id = team.getId();
        planningMode = team.getPlanningMode();
        // Boxed settings such as weeksPerSprint, velocity, incrementalAdjustment and
        // autoAdjustToAbsences keep a null from the source as null.
        weeksPerSprint = team.getWeeksPerSprint();
        velocity = team.getVelocity();
        incrementalAdjustment = team.getIncrementalAdjustment();
        autoAdjustToAbsences = team.getAutoAdjustToAbsences();
        resources = Lists.newArrayList();
        for (SchedulingResource resource : team.getResources()) {
            resources.add(new TransferableResource(resource));
        }
        // Each sprint keeps its id and dates because the interval constructor sees it as a
        // SchedulingSprint; an availability value is kept only when the sprint is also a
        // SchedulingAvailability.
        sprints = TransferableInterval.from(team.getSprints());
        iterationStartType = team.getIterationStartType();
        sortOrder = team.getSortOrder();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public PlanningMode getPlanningMode() {
        return planningMode;
    }

    @Override
    public Integer getWeeksPerSprint() {
        return weeksPerSprint;
    }

    @Override
    public Double getVelocity() {
        return velocity;
    }

    @Override
    public Double getIncrementalAdjustment() {
        return incrementalAdjustment;
    }

    @Override
    public Boolean getAutoAdjustToAbsences() {
        return autoAdjustToAbsences;
    }

    @Override
    public List<? extends SchedulingResource> getResources() {
        return resources;
    }

    @Override
    public List<? extends SchedulingSprint> getSprints() {
        return sprints;
    }

    @Override
    public IterationStartType getIterationStartType() {
        return iterationStartType;
    }

    @Override
    public Long getSortOrder() {
        return sortOrder;
    }
}
