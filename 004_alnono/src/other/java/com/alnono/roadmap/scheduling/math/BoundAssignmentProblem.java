/*
 * Read-only description of an assignment problem bounded by a time interval. The solver uses the
 * combinatorial count to choose exhaustive or sampled seeding, the interval start to seed states,
 * and the interval end to bound transitions.
 */
package com.alnono.roadmap.scheduling.math;

import com.alnono.roadmap.scheduling.algo.construct.actset.act.StageTaskProblem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;
import java.util.Set;

public interface BoundAssignmentProblem
{

    Set<AssignmentResource> getAllSkilledResources();

    List<AssignmentResource> getAllSkilledResourcesSorted();

    IIntegerInterval getTimeInterval();

    boolean isSyncStart();

    List<StageTaskProblem> getStageTaskProblems();

    long getCombinatorialCount();

    PositivePrimitivesMap<IResourceType> getOverallDemand();
}
