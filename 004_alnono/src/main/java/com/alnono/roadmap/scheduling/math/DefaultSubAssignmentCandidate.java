/*
 * Wraps a stage task problem and one chosen set of assignment resources as a sub-assignment
 * candidate. Demand and id are read from the stage task problem on every call. The combination is
 * the set passed in, stored and returned as the same reference.
 */
package com.alnono.roadmap.scheduling.math;

import com.alnono.roadmap.scheduling.algo.construct.actset.act.StageTaskProblem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.search.SubAssignmentCandidate;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Set;

public class DefaultSubAssignmentCandidate
    implements SubAssignmentCandidate
{

    private final Set<AssignmentResource> assignmentResources;
    private final StageTaskProblem stageTaskProblem;

    public DefaultSubAssignmentCandidate( Set<AssignmentResource> assignmentResources,
                                          StageTaskProblem stageTaskProblem )
    {
        this.assignmentResources = assignmentResources;
        this.stageTaskProblem = stageTaskProblem;
    }

    @Override
    public PositivePrimitivesMap<IResourceType> getDemand()
    {
        return stageTaskProblem.getDemand();
    }

    @Override
    public Set<AssignmentResource> getCombination()
    {
        // Returns the stored set itself, so any change made through it by a caller is seen by this
        // candidate.
        return assignmentResources;
    }

    @Override
    public String getId()
    {
        return stageTaskProblem.getId();
    }

}
