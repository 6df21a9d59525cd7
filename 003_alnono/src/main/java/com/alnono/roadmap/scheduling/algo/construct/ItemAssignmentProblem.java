/*
 * Holds one item's scheduling problem within an episode: a time window, the causal release time,
 * whether scheduling is enforced, and whether the upper bound is the planning horizon.
 * tryCreateInstance derives these from the episode state. Example: causal release 5, episode start
 * 3, episode end 40, horizon 100, not enforced gives the window 5 to 40 with the horizon flag
 * false; if enforced, it gives 5 to 100 with the flag true.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.algo.construct.common.IItemAssignmentProblem;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.ProcessingItemType;

import javax.annotation.concurrent.Immutable;

/**
 * Default implementation.
 */
@Immutable
class ItemAssignmentProblem implements IItemAssignmentProblem {

    private final IProcessingItem item;

    private final int lowerTimeBound;

    private final int causalReleaseTime;

    private final boolean schedulingEnforced;

    private final IEpisode episode;

    private final int upperTimeBound;

    private final boolean planningHorizonReached;

    /**
     * Null item or episode, or a negative lower bound or causal release time, fails the
     * precondition checks with an exception.
     */
    ItemAssignmentProblem(IProcessingItem item, int lowerTimeBound, int upperTimeBound, int causalReleaseTime,
            boolean schedulingEnforced, boolean planningHorizonReached, IEpisode episode) {
        Preconditions.checkNotNull(item, "item must not be null");
        Preconditions.checkArgument(lowerTimeBound >= 0, "time bound must not be negative");
        Preconditions.checkArgument(causalReleaseTime >= 0, "causal release time must not be negative");
        Preconditions.checkNotNull(episode, "episode must not be null");

        this.item = item;
        this.lowerTimeBound = lowerTimeBound;
        this.upperTimeBound = upperTimeBound;
        this.causalReleaseTime = causalReleaseTime;
        this.schedulingEnforced = schedulingEnforced;
        this.planningHorizonReached = planningHorizonReached;
        this.episode = episode;
    }

    @Override
    public String getId() {
        return item.getId();
    }

    @Override
    public int getLowerTimeBound() {
        return lowerTimeBound;
    }

    @Override
    public IEpisode getProjectEpisode() {
        return episode;
    }

    @Override
    public ProcessingItemType getProcessingItemType() {
        return item.getProcessingItemType();
    }

    @Override
    public IProcessingItem getProcessingItem() {
        return item;
    }

    @Override
    public boolean isSchedulingEnforced() {
        return schedulingEnforced;
    }

    @Override
    public int getCausalReleaseTime() {
        return causalReleaseTime;
    }

    @Override
    public int getUpperTimeBound() {
        return upperTimeBound;
    }

    @Override
    public boolean isUpperTimeBoundPlanningHorizon() {
        return planningHorizonReached;
    }

    @Override
    public String toString() {
        return "ItemAssignmentProblem [item=" + item + ", lowerTimeBound=" + lowerTimeBound + ", causalReleaseTime="
                + causalReleaseTime + ", schedulingEnforced=" + schedulingEnforced + ", episode=" + episode + "]";
    }

    public static Optional<IItemAssignmentProblem> tryCreateInstance(IProcessingItem item,
            IEpisodeState episodeState, int causalReleaseTime, boolean enforced, int planningHorizon) {
        // An episode that has not started yields no problem; for any other state the start time
        // must be present, since get() is called on it.
        if (episodeState.getState().equals(EpisodeState.NotStarted)) {
            return Optional.absent();
        }

        // The lower bound is the later of the causal release time and the episode start, e.g.
        // max(5, 3) = 5.
        int lower = Math.max(causalReleaseTime, episodeState.getStartTime().get());
        int upper = getUpperTimeBound(enforced, episodeState, planningHorizon);
        // The upper bound never exceeds the horizon, so this is true exactly when the bound equals
        // the horizon.
        boolean horizonReached = upper >= planningHorizon;
        IItemAssignmentProblem instance = new ItemAssignmentProblem(item, lower, upper, causalReleaseTime, enforced,
                horizonReached, episodeState.getEpisode());
        return Optional.of(instance);
    }

    private static int getUpperTimeBound(boolean enforced, IEpisodeState episodeState, int planningHorizon) {
        // Enforced items ignore the episode end and may run up to the planning horizon.
        if (enforced) {
            return planningHorizon;
        } else {
            // A missing episode end falls back to the horizon, and an episode end beyond the
            // horizon is capped at it, e.g. min(100, 120) = 100.
            Integer episodeHorizon = episodeState.getEndTime().or(planningHorizon);
            return Math.min(planningHorizon, episodeHorizon);
        }
    }

}
