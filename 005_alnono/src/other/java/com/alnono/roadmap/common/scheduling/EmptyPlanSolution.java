/*
 * Serves as the plan solution when scheduling finds no estimated work items; Solution stores it so
 * that the state reads DONE with nothing scheduled. It keeps the plan only to report its version,
 * which Scheduling compares in order to skip recomputing an unchanged plan. Every collection query
 * answers with a newly created empty set, the start timestamp is zero, and filter arguments,
 * including null ones, are ignored.
 */
package com.alnono.roadmap.common.scheduling;

import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;
import com.alnono.roadmap.common.scheduling.retrafo.IReleaseStatistics;
import com.alnono.roadmap.common.scheduling.retrafo.IScheduleAnnotations;
import com.alnono.roadmap.common.scheduling.retrafo.IScheduleStatistics;
import com.alnono.roadmap.common.scheduling.retrafo.ISchedulingAssignment;
import com.alnono.roadmap.common.scheduling.retrafo.ISprintStatistics;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

public class EmptyPlanSolution implements IPlanSolution {

    private final IPlan plan;
    
    public EmptyPlanSolution(IPlan plan) {
        this.plan = plan;
    }
    
    @Override
    public Long getVersion() {
        return plan.getPlanVersion();
    }

    @Override
    public Set<ISchedulingAssignment> getSchedulingAssignments() {
        // A new mutable set on each call, so a caller that adds to it does not affect later calls.
        return Sets.newHashSet();
    }

    /**
     * One annotations object per instance, but its getters still build a new empty set on every
     * call.
     */
    private final IScheduleAnnotations annotations = new IScheduleAnnotations() {
        
        @Override
        public Set<IScheduleWarning> getWarnings() {
            return Sets.<IScheduleWarning>newHashSet();
        }
        
        @Override
        public Set<IScheduleViolation> getViolations() {
            return Sets.<IScheduleViolation>newHashSet();
        }
    };
    
    @Override
    public IScheduleAnnotations getScheduleAnnotations() {
        return annotations;
    }

    /**
     * Same pattern as the annotations: one object per instance, with fresh empty release and
     * sprint statistics on each call.
     */
    private final IScheduleStatistics statistics = new IScheduleStatistics() {

        @Override
        public Set<IReleaseStatistics> getReleaseStatistics() {
            return Sets.<IReleaseStatistics>newHashSet();
        }

        @Override
        public Set<ISprintStatistics> getSprintStatistics() {
            return Sets.<ISprintStatistics>newHashSet();
        }
        
    };
    
    @Override
    public IScheduleStatistics getPlanStatistics() {
        return statistics;
    }

    @Override
    public long getPlanStartTimestamp() {
        return 0L;
    }

    @Override
    public Set<String> getItemIdsForTeamIds(@Nullable Collection<String> teamIds) {
        // The team ids are not read, so a null collection gives the same empty result.
        return Sets.newHashSet();
    }

    @Override
    public Set<String> getItemsIdsForReleseIds(@Nullable Collection<String> releaseIds) {
        return Sets.newHashSet();
    }

    @Override
    public Set<String> getReleases(String itemId) {
        return Sets.newHashSet();
    }

    @Override
    public Set<String> getTeamIds(String itemId) {
        return Sets.newHashSet();
    }

    @Override
    public Set<String> getResources(String itemId) {
        return Sets.newHashSet();
    }
    
}
