/*
 * Wraps one activity set's scheduling problem: the time window, the resource pools the item may
 * use, the per-stage resource cap and the causal release time. Instances come from createInstance,
 * which turns a generic item assignment problem into this form. It does that by reading limits
 * from the roadmap problem's processing definition and resource pools from the item's assignment
 * restriction. The common scheduling state is kept by AbstractItemSchedulingProblem. This class
 * adds the activity set, the stage cap and the causal release time, and exposes them through the
 * IActivitySetSchedulingProblem getters.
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

/**
 * An activity set scheduling problem describes the work done on an activity
 * set. It is introduced by a releaseTime time, and limited by the upper time
 * bound. Also it has defined maximum resources for workload of different areas
 * (developing and testing, for example)
 * 
 */
public class ActivitySetSchedulingProblem extends AbstractItemSchedulingProblem
		implements IActivitySetSchedulingProblem {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(ActivitySetSchedulingProblem.class);

    /**
     * The activity set being scheduled. It is returned both as the activity set and as the generic
     * processing item, so both views always refer to the same object.
     */
    private final IActivitySet activitySet;
    /**
     * Upper limit on resources per stage, copied from the processing definition in createInstance.
     */
    private final int maxResourcesPerStage;
    /**
     * Causal release time taken unchanged from the source assignment problem. It is kept apart
     * from the release time given to the superclass, which createInstance may raise to the lower
     * time bound.
     */
    private final int itemReleaseTime;

    /**
     * Package-private, so code outside the package goes through createInstance. The activity set's
     * id becomes the problem id in the superclass.
     */
    ActivitySetSchedulingProblem(IActivitySet activitySet,
            int releaseTime,
            int upperTimeBound,
            Set<IMutableResourcePool> availableResourcePools,
            IRoadmapProblemStatistics projectStatistics,
            int maxResourcesPerStage,
            boolean stageTransitionEnforced,
            int itemReleaseTime,
            IEpisode episode,
            boolean schedulingEnforced) {
        super(activitySet.getId(),
                releaseTime,
                upperTimeBound,
                availableResourcePools,
                projectStatistics,
                stageTransitionEnforced,
                episode,
                schedulingEnforced);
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

    /**
     * Returns the stored item release time, which is never adjusted by the lower time bound.
     */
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
        // Joins the mutable resource pools with commas so a debug log line shows every pool the
        // problem may draw on.
        return "ActivitySetSchedulingProblem [activitySet=" + activitySet
                + ", lowerTimeBound=" + getLowerTimeBound()
                + ", assignableResourceGroups="
                + Joiner.on(",").join(getMutableResourcePools())
                + ", projectStatistics=" + getProjectStatistics() + "]";
    }

    /**
     * Builds the problem from a generic assignment problem. The item must be an IActivitySet, or
     * the cast below throws ClassCastException. Only the resource pools that the item's assignment
     * restriction selects from mutableResourceGroups are made available.
     */
    public static IActivitySetSchedulingProblem createInstance(
            IItemAssignmentProblem assignmentProblem,
            Set<IMutableResourceGroup> mutableResourceGroups,
            IRoadmapProblem problem) {
        LOGGER.debug("create instance for assignment problem: {}",
                assignmentProblem);
        // The release time passed on is the later of the causal release time and the lower time
        // bound, so scheduling never starts before either one. Example: causal release 5 and lower
        // bound 3 give 5; causal release 2 and lower bound 8 give 8.
        int problemLowerTimeBound =
                Math.max(assignmentProblem.getCausalReleaseTime(),
                        assignmentProblem.getLowerTimeBound());
        IRoadmapProblemStatistics stats = problem.getRoadmapStatistics();
        IProcessingDefinition processingDefinition =
                problem.getProcessingDefinition();
        int maxResourcesPerStage =
                processingDefinition.getMaxResourcesPerStage();
        boolean stageTransitionEnforced =
                processingDefinition.isStageTransitionEnforced();
        IProcessingItem item = assignmentProblem.getProcessingItem();
        IAssignmentRestriction assignmentRestriction =
                item.getAssignmentRestriction();

        // The restriction filters the given groups down to the pools this item may use; the stats,
        // stage cap and stage-transition flag above apply to the whole roadmap problem.
        Set<IMutableResourcePool> availableResourcePools =
                assignmentRestriction.getMutableResourcePools(mutableResourceGroups);

        ActivitySetSchedulingProblem instance =
                new ActivitySetSchedulingProblem((IActivitySet) item,
                        problemLowerTimeBound,
                        assignmentProblem.getUpperTimeBound(),
                        availableResourcePools,
                        stats,
                        maxResourcesPerStage,
                        stageTransitionEnforced,
                        assignmentProblem.getCausalReleaseTime(),
                        assignmentProblem.getProjectEpisode(),
                        assignmentProblem.isSchedulingEnforced());
        LOGGER.debug("created instance: {}", instance);
        return instance;
    }
}
