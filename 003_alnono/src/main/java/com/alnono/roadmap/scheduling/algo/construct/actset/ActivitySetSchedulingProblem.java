/*
 * Describes the scheduling of one activity set: the set itself, the resource pools it may use, its
 * time window and the per-stage resource limit, with the rest of the window and the enforcement
 * flags held by the abstract base. The static factory derives every value from an item assignment
 * problem and from the roadmap problem's processing definition and statistics. The constructor is
 * package-private, so code outside the package builds instances through that factory. The
 * resulting lower bound becomes the first activity's release time in the group scheduler, while
 * the unchanged causal release time is kept separately and passed into the finished schedule.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset;

import com.google.common.base.Joiner;
import com.alnono.roadmap.scheduling.algo.construct.common.AbstractItemSchedulingProblem;
import com.alnono.roadmap.scheduling.algo.construct.common.IItemAssignmentProblem;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IActivitySet;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.roadmap.scheduling.data.work.ProcessingItemType;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivitySetSchedulingProblem extends AbstractItemSchedulingProblem implements IActivitySetSchedulingProblem {

    private static final Logger LOGGER = LoggerFactory.getLogger(ActivitySetSchedulingProblem.class);

    private final IActivitySet activitySet;

    private final int maxResourcesPerStage;
    /**
     * Causal release time exactly as the assignment problem gives it; unlike the lower bound
     * handed to the base, it is never raised, so the two values can differ.
     */
    private final int itemReleaseTime;

    ActivitySetSchedulingProblem(IActivitySet activitySet, int releaseTime, int upperTimeBound,
            Set<IMutableResourcePool> availableResourcePools, // NOSONAR
            IRoadmapProblemStatistics projectStatistics, int maxResourcesPerStage, boolean stageTransitionEnforced,
            int itemReleaseTime, IEpisode episode, boolean schedulingEnforced, boolean planningHorizonReached) {
        // The activity set's id becomes the problem id, which the enforced scheduler reports when
        // no schedule is found.
        super(activitySet.getId(), releaseTime, upperTimeBound, availableResourcePools, projectStatistics,
                stageTransitionEnforced, episode, schedulingEnforced, planningHorizonReached);
        this.activitySet = activitySet;
        this.maxResourcesPerStage = maxResourcesPerStage;
        this.itemReleaseTime = itemReleaseTime;
    }

    @Override
    public IActivitySet getActivitySet() {
        return activitySet;
    }

    @Override
    public int getMaxResourcesPerStage() {
        return maxResourcesPerStage;
    }

    @Override
    public int getCausalReleaseTime() {
        return itemReleaseTime;
    }

    @Override
    public ProcessingItemType getProcessingItemType() {
        return ProcessingItemType.ActivitySet;
    }

    @Override
    public IProcessingItem getProcessingItem() {
        return activitySet;
    }

    @Override
    public String toString() {
        return "ActivitySetSchedulingProblem [activitySet=" + activitySet + ", lowerTimeBound=" + getLowerTimeBound()
                + ", assignableResourceGroups=" + Joiner.on(",").join(getMutableResourcePools())
                + ", projectStatistics=" + getProjectStatistics() + "]";
    }

    public static IActivitySetSchedulingProblem createInstance(IItemAssignmentProblem assignmentProblem, Set<IMutableResourceGroup> mutableResourceGroups,
            IRoadmapProblem problem) {
        LOGGER.debug("create instance for assignment problem: {}", assignmentProblem);
        // NOTE: the lower time bound of an activity set problem is never earlier than its causal release time
        int problemLowerTimeBound = Math.max(assignmentProblem.getCausalReleaseTime(), assignmentProblem.getLowerTimeBound());
        IRoadmapProblemStatistics stats = problem.getRoadmapStatistics();
        IProcessingDefinition processingDefinition = problem.getProcessingDefinition();
        int maxResourcesPerStage = processingDefinition.getMaxResourcesPerStage();
        boolean stageTransitionEnforced = processingDefinition.isStageTransitionEnforced();
        IProcessingItem item = assignmentProblem.getProcessingItem();
        IAssignmentRestriction assignmentRestriction = item.getAssignmentRestriction();
        // Only pools of groups that the item's assignment restriction admits are offered, so an
        // empty result leaves the problem with no pool to try.
        Set<IMutableResourcePool> availableResourcePools = assignmentRestriction.filterMutableResourcePools(mutableResourceGroups);
        // The cast requires the assignment problem's item to be an activity set; any other item
        // fails here with a ClassCastException. The planning-horizon flag lets the enforced
        // scheduler tell a horizon hit apart from an unschedulable set.
        ActivitySetSchedulingProblem instance = new ActivitySetSchedulingProblem((IActivitySet) item, problemLowerTimeBound,
                assignmentProblem.getUpperTimeBound(), availableResourcePools, stats,
                maxResourcesPerStage, stageTransitionEnforced, assignmentProblem.getCausalReleaseTime(),
                assignmentProblem.getProjectEpisode(), assignmentProblem.isSchedulingEnforced(),
                assignmentProblem.isUpperTimeBoundPlanningHorizon());
        LOGGER.debug("created instance: {}", instance);
        return instance;
    }
}
