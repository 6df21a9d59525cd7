package com.alnono.roadmap.scheduling.algo.construct.actset;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.calculation.CancellationState;
import com.alnono.roadmap.scheduling.algo.construct.common.ItemNotSchedulableException;
import com.alnono.roadmap.scheduling.algo.construct.common.ReachedPlanningHorizonException;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a {@link IEnforcedActivitySetScheduler}.
 */
public class EnforcedActivitySetScheduler extends AbstractActivitySetScheduler implements IEnforcedActivitySetScheduler {

    private static final Logger LOGGER = LoggerFactory.getLogger(EnforcedActivitySetScheduler.class);

    EnforcedActivitySetScheduler(IActivitySetResourcePoolScheduler activitySetResourcePoolScheduler,
            IActivitySetScheduleEvaluation activitySetScheduleEvalution) {
        super(activitySetResourcePoolScheduler, activitySetScheduleEvalution);
    }

    /**
     * Creates a new scheduler.
     * 
     * @param maxTestAssignmentsPerTeamStage the maximum number of test assignments per team and stage
     * @param cancellationState polled by the search to stop a cancelled calculation
     */
    public EnforcedActivitySetScheduler(int maxTestAssignmentsPerTeamStage, CancellationState cancellationState) {
        // Default wiring: group-based per-pool scheduling with the standard evaluation.
        this(new GroupActivitySetScheduler(maxTestAssignmentsPerTeamStage, cancellationState), new ActivitySetScheduleEvaluation()); // NOSONAR
    }

    @Override
    public IActivitySetSchedule scheduleActivitySet(IActivitySetSchedulingProblem activitySetProblem)
            throws ItemNotSchedulableException, InterruptedException, ReachedPlanningHorizonException {
        Preconditions.checkNotNull(activitySetProblem, "problem must not be null");
        LOGGER.debug("schedule activity set: {}", activitySetProblem);
        // A fresh condition per call, since it holds state and is not thread-safe. The search is
        // bounded by the problem's upper bound and then by the best end found so far.
        IActivitySetSchedulingTerminationCondition terminationCondition = new TimeLimitedTerminationCondition(
                activitySetProblem.getUpperTimeBound());
        Optional<IActivitySetSchedule> activitySetSchedule = scheduleActivitySet(activitySetProblem, terminationCondition);
        if (!activitySetSchedule.isPresent() && activitySetProblem.isUpperTimeBoundPlanningHorizon()) {
            throw new ReachedPlanningHorizonException(activitySetProblem.getId());
        }
        if (!activitySetSchedule.isPresent()) {
            // An absent result becomes an exception carrying the problem id, with no cause
            // attached.
            throw new ItemNotSchedulableException(activitySetProblem.getId(), null);
        }
        return activitySetSchedule.get();
    }

}
