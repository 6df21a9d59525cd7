/*
 * Read-only view of one activity's scheduling subproblem: the activity, time bounds, resources and
 * stage limit. TaskAssignmentIgnoringAssignmentProblemCreator reads it to build a bound assignment
 * problem, and RobustGroupActivityScheduler uses its lower time bound and activity for the
 * resulting schedule.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset.act;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.common.IHasLowerTimeBound;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IActivity;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.roadmap.scheduling.data.work.IStageTask;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;
import java.util.Set;

/**
 * represents a sub-problem for scheduling activity groups
 *
 */

public interface IGroupActivitySchedulingProblem extends IHasLowerTimeBound {

    public IActivity getActivity();

    public IWorkSlot getFirstPossibleWorkSlot();

    public IRoadmapProblemStatistics getProjectStatistics();

    public String getItemId();

    public IMutableResourceGroup getResourceGroup();

    public IEpisode getProjectEpisode();

    /**
     * Candidate resources before any relevance filtering by demand.
     */
    public Set<IMutableResource> getMutableResources();

    /**
     * Maximum resources per stage; it bounds the activity-level stage task problem.
     */
    public int getMaxResources();

    public int getUpperTimeBound();

    public IWorkResource getResource(String id);

    public IResourceType getType(String id);

    /**
     * Gives the work-slot index range between the lower bound and the smaller of the upper bound
     * and the given limit, or absent when no slot falls there.
     */
    public Optional<IIntegerInterval> tryCreateSolutionInterval(int timeBound);

    /**
     * includes resource demands of sub-problems as well as resource demands of parent problem
     */
    PositivePrimitivesMap<IResourceType> getOverallDemand();

    List<IStageTask> getStageTasks();
}
