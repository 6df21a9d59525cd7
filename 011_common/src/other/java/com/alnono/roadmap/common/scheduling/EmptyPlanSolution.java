/*
 * Plan solution with no schedule, published by Solution when the plan has no estimated work items.
 * It keeps only the plan, to report its version, and every query answers with nothing. Each
 * set-returning method builds a new empty HashSet per call, so callers may modify a result without
 * affecting later calls.
 */
package com.alnono.roadmap.common.scheduling;

import com.google.common.base.Optional;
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

import org.joda.time.DateTime;

public class EmptyPlanSolution implements IPlanSolution
{
    private final IPlan plan;
    /**
     * Reports no violations and no warnings. The annotations object is created once per instance
     * and shared by every caller of getScheduleAnnotations.
     */
    private final IScheduleAnnotations annotations = new IScheduleAnnotations()
    {
        @Override
        public Set<IScheduleViolation> getViolations()
        {
            return Sets.newHashSet();
        }

        @Override
        public Set<IScheduleWarning> getWarnings()
        {
            return Sets.newHashSet();
        }
    };
    /**
     * The statistics likewise hold no sprint or release entries.
     */
    private final IScheduleStatistics statistics = new IScheduleStatistics()
    {
        @Override
        public Set<ISprintStatistics> getSprintStatistics()
        {
            return Sets.newHashSet();
        }

        @Override
        public Set<IReleaseStatistics> getReleaseStatistics()
        {
            return Sets.newHashSet();
        }
    };

    public EmptyPlanSolution(IPlan plan)
    {
        this.plan = plan;
    }

    @Override
    public Long getVersion()
    {
        // The version is read from the plan on each call, so a null plan fails here rather than in
        // the constructor.
        return plan.getPlanVersion();
    }

    @Override
    public Set<ISchedulingAssignment> getSchedulingAssignments()
    {
        return Sets.newHashSet();
    }

    @Override
    public IScheduleAnnotations getScheduleAnnotations()
    {
        return annotations;
    }

    @Override
    public IScheduleStatistics getPlanStatistics()
    {
        return statistics;
    }

    @Override
    public long getPlanStartTimestamp()
    {
        // No schedule exists, so the start timestamp is 0 rather than a time derived from the
        // plan.
        return 0;
    }

    @Override
    public Set<String> getItemIdsForTeamIds(@Nullable Collection<String> teamIds)
    {
        return Sets.newHashSet();
    }

    @Override
    public Set<String> getItemsIdsForReleseIds(@Nullable Collection<String> releaseIds)
    {
        return Sets.newHashSet();
    }

    @Override
    public Set<String> getReleases(String itemId)
    {
        return Sets.newHashSet();
    }

    @Override
    public Set<String> getTeamIds(String itemId)
    {
        return Sets.newHashSet();
    }

    @Override
    public Set<String> getResources(String itemId)
    {
        return Sets.newHashSet();
    }

    @Override
    public Optional<DateTime> getReleasesStart(String releaseId)
    {
        // Releases have no start or end, so both date lookups return an absent Optional for any
        // id, including unknown ones.
        return Optional.absent();
    }

    @Override
    public Optional<DateTime> getReleasesEnd(String releaseId)
    {
        return Optional.absent();
    }
}
