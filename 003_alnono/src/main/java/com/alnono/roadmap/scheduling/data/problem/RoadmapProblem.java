/*
 * Holder that bundles the inputs of one roadmap scheduling problem. The constructor rejects any
 * null argument and then stores the parts, wrapping only the resource group set as read-only.
 * Violations and warnings are not stored here. They are read from the backlog on each call, so
 * they reflect whatever the backlog reports at that moment.
 */
package com.alnono.roadmap.scheduling.data.problem;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.IBacklog;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;

import java.util.Collections;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Default roadmap problem implementation.
 */
@Immutable
public class RoadmapProblem
implements IRoadmapProblem
{

    // --- Members ----------------------------------------------------------------------------------------------------

    private final IBacklog backlog;

    private final Set<IResourceGroup> resourceGroups;

    private final ITimePlan timePlan;

    private final IProcessingDefinition processingDefinition;

    private final IRoadmapProblemStatistics statistics;

    // --- Constructors -----------------------------------------------------------------------------------------------

    public RoadmapProblem(IBacklog backlog, Set<IResourceGroup> resourceGroups, ITimePlan timePlan,
        IProcessingDefinition processingDefinition, IRoadmapProblemStatistics statistics)
    {
        // Each check throws a NullPointerException with its message, so none of the five stored
        // fields is ever null.
        Preconditions.checkNotNull(backlog, "backlog must not be null");
        Preconditions.checkNotNull(resourceGroups, "resource groups must not be null");
        Preconditions.checkNotNull(timePlan, "time plan definition must not be null");
        Preconditions.checkNotNull(processingDefinition, "processing definition must not be null");
        Preconditions.checkNotNull(statistics, "roadmap statistics must not be null");

        this.backlog = backlog;
        // This is a read-only view over the caller's set, not a copy. Callers can't add groups
        // through getResourceGroups, but changes the caller later makes to the original set still
        // show through.
        this.resourceGroups = Collections.unmodifiableSet(resourceGroups);
        this.timePlan = timePlan;
        this.processingDefinition = processingDefinition;
        this.statistics = statistics;
    }

    // --- Methods ----------------------------------------------------------------------------------------------------

    @Override
    public IBacklog getBacklog()
    {
        return backlog;
    }

    @Override
    public Set<IResourceGroup> getResourceGroups()
    {
        return resourceGroups;
    }

    @Override
    public ITimePlan getTimePlan()
    {
        return timePlan;
    }

    @Override
    public IProcessingDefinition getProcessingDefinition()
    {
        return processingDefinition;
    }

    @Override
    public Set<IScheduleViolation> getViolations()
    {
        // Delegates to the backlog on every call instead of caching, so the result is whatever the
        // backlog's getViolations returns at that time.
        return backlog.getViolations();
    }

    @Override
    public Set<IScheduleWarning> getWarnings()
    {
        // Warnings likewise come straight from the backlog, so violations and warnings share one
        // source.
        return backlog.getWarnings();
    }

    @Override
    public IRoadmapProblemStatistics getRoadmapStatistics()
    {
        return statistics;
    }
}
