/*
 * Exposes one work assignment as a scheduling assignment, reading every id, the work load and the
 * sprint index from the wrapped assignment, with the work interval supplied separately at
 * construction.
 */
package com.alnono.roadmap.common.scheduling.retrafo.solution;

import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;

import javax.annotation.concurrent.Immutable;

import org.joda.time.Interval;

@Immutable
class SchedulingAssignment implements ISchedulingAssignment {

    private final IWorkAssignment workAssignment;
    private final Interval workInterval;

    public SchedulingAssignment(IWorkAssignment workAssignment, Interval workInterval) {
        this.workAssignment = workAssignment;
        this.workInterval = workInterval;
    }

    @Override
    public String getResourceId() {
        // Nothing is cached: each getter reads through the wrapped assignment at the moment it is
        // called.
        return workAssignment.getResource().getId();
    }

    @Override
    public String getWorkItemId() {
        return workAssignment.getItemId();
    }

    @Override
    public String getSkillId() {
        return workAssignment.getResourceType().getId();
    }

    @Override
    public String getReleaseId() {
        return workAssignment.getProjectEpisode().getId();
    }

    @Override
    public double getWorkLoad() {
        // Returns the assigned work units as stored; no time or planning-unit conversion happens
        // in this class.
        return workAssignment.getAssignedWorkUnits();
    }

    @Override
    public String getStreamId() {
        return workAssignment.getProjectEpisode().getStreamId();
    }

    @Override
    public String getStageId() {
        return workAssignment.getProcessingStage().getId();
    }

    @Override
    public String getTeamId() {
        return workAssignment.getResourceGroup().getId();
    }

    @Override
    public Interval getWorkInterval() {
        return workInterval;
    }

    @Override
    public int getSprintIndex() {
        // The sprint index is the index of the work slot that the assignment was scheduled into.
        return workAssignment.getWorkSlot().getIndex();
    }
}
