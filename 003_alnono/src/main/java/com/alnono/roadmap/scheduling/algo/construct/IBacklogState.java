package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.common.IItemAssignmentProblem;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotsAssignmentSolution;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.time.IEpisode;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Drives the greedy loop: it hands out the next item problem and records each outcome.
 */
public interface IBacklogState {

    /**
     * A null schedule records that an optional item was not scheduled.
     */
    void addResult(String itemKey, String episodeKey, @Nullable IActivitySetSchedule schedule);

    void addResult(String itemKey, String episodeKey, @Nullable IUnstructuredItemSchedule schedule);

    void addFixedSlotItemSolutions(FixedSlotsAssignmentSolution solution);

    /**
     * Absent means the backlog is exhausted, which ends the scheduling loop.
     */
    Optional<IItemAssignmentProblem> tryGetNextProblem();

    /**
     * Marks the item/episode combination as failed and returns the ids of the affected dependees.
     */
    Set<String> addSchedulingException(String itemKey, String episodeKey);

    boolean isSplitItem(String itemKey);

    /**
     * Gets the scheduled start of an item if it is scheduled for the given episode.
     */
    Optional<Integer> getEpisodeStartTime(String itemId);

    /**
     * Gets the episodes for which the provided item can be scheduled.
     */
    List<IEpisode> getPossibleEpisodesForItem(String itemId);
}
