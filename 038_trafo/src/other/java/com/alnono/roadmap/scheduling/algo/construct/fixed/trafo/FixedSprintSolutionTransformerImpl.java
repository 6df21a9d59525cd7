/*
 * Merges a fixed-slot assignment solution back into a set of episode schedules.
 * getEpisodeAssignment places every processing item of the solution under the episode schedule
 * that the selector picks from the item's solution interval and its possible episodes. Schedules
 * the selector builds are added to the shared id map as they appear. addFixedSlotResults then
 * rebuilds each original or newly created schedule, uniting its existing activity set and
 * unstructured schedules with the transformed schedules for the items placed under it, and keeping
 * its episode and release time.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.trafo;

import com.google.common.collect.BiMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.IBacklogState;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotsAssignmentSolution;
import com.alnono.roadmap.scheduling.data.solution.EpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IActivitySet;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IUnstructuredItem;
import com.alnono.roadmap.scheduling.data.work.ProcessingItemType;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IIntegerInterval;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FixedSprintSolutionTransformerImpl implements FixedSprintSolutionTransformer {

	private final EpisodeScheduleSelector episodeAssignmentCreator;

	public FixedSprintSolutionTransformerImpl() {
		this.episodeAssignmentCreator = new EpisodeScheduleSelector();
	}

	@Override
	public LinkedHashSet<IEpisodeSchedule> addFixedSlotResults(FixedSlotsAssignmentSolution fixedSolution,
			LinkedHashSet<IEpisodeSchedule> episodeSchedules, IBacklogState backlogState) {
		// A new set is returned and the input set is left as it is. Sets.union lists the first set
		// before the extras of the second, so the original schedules come first in their own
		// order, followed by any created schedules in hash-map order.
		LinkedHashSet<IEpisodeSchedule> transformed = Sets.newLinkedHashSetWithExpectedSize(episodeSchedules.size());

		Map<IEpisodeSchedule, Set<IProcessingItem>> distribution = getEpisodeAssignment(fixedSolution, episodeSchedules,
				backlogState);

		// Now transform back
		for (IEpisodeSchedule originalSchedule : Sets.union(episodeSchedules, distribution.keySet())) {
			Set<IProcessingItem> assignedItems = distribution.get(originalSchedule);
			// A schedule with no assigned items gets null here, and each transform method then
			// returns the schedule's own set, so both unions leave that schedule's contents
			// unchanged. The episode and release time are carried over as they are.
			transformed.add(EpisodeSchedule.createInstance(originalSchedule.getEpisode(),

			// activity set schedules
					Sets.union(originalSchedule.getActivitySetSchedules(),
							transformActivitySetSchedules(distribution.get(originalSchedule), fixedSolution,
									originalSchedule)),

					// unstructured item schedules
					Sets.union(originalSchedule.getUnstructuredItemSchedules(),
							transformUnstructured(distribution.get(originalSchedule), fixedSolution, originalSchedule)),

					// release
					originalSchedule.getReleaseTime()));
		}

		return transformed;
	}

	/**
	 * Sets item to episode mapping based on the start time.
	 */
	private Map<IEpisodeSchedule, Set<IProcessingItem>> getEpisodeAssignment(FixedSlotsAssignmentSolution fixedSolution,
			LinkedHashSet<IEpisodeSchedule> episodeSchedules, IBacklogState backlogState) {
		// Keyed by schedule id; the selector reads this map to reuse an existing schedule for an
		// episode.
		BiMap<String, IEpisodeSchedule> scheduleMap = RmIdentifiableUtils.createIdMap(episodeSchedules);

		Map<IEpisodeSchedule, Set<IProcessingItem>> distribution = Maps.newHashMap();
		for (IProcessingItem item : fixedSolution.getProcessingItems()) {
			// Only these episodes, as reported by the backlog state, are candidates for the item.
			List<IEpisode> possibleEpisodes = backlogState.getPossibleEpisodesForItem(item.getId());

			IIntegerInterval solutionInterval = fixedSolution.getInterval(item.getId());

			IEpisodeSchedule scheduleToAdd = this.episodeAssignmentCreator.getScheduleToAdd(solutionInterval,
					possibleEpisodes, scheduleMap);

			// Registers a schedule the selector has just built, so that later items choosing the
			// same episode id find this instance in the map instead of getting a separate one.
			if (!scheduleMap.containsKey(scheduleToAdd.getId())) {
				scheduleMap.put(scheduleToAdd.getId(), scheduleToAdd);
			}

			// Each item lands under exactly one schedule, and a schedule that receives no items
			// never becomes a key.
			RmUtils.addToKeyedSets(distribution, scheduleToAdd, item);
		}
		return distribution;
	}

	private Set<IUnstructuredItemSchedule> transformUnstructured(Set<IProcessingItem> items,
			FixedSlotsAssignmentSolution fixedSolution, IEpisodeSchedule scheduleToIntegrate) {
		// Null means no item was assigned to this schedule; returning its own set makes the
		// caller's union a no-op.
		if (items == null) {
			return scheduleToIntegrate.getUnstructuredItemSchedules();
		}

		Set<IUnstructuredItemSchedule> transformedSchedules = Sets.newHashSet();
		for (IProcessingItem item : items) {
			// Activity set items in the same group are converted by transformActivitySetSchedules,
			// so each item is transformed only once.
			if (!item.getProcessingItemType().equals(ProcessingItemType.Unstructured)) {
				continue;
			}

			transformedSchedules.add(
					TransformedUnstructuredSchedule.create((IUnstructuredItem) item, fixedSolution, scheduleToIntegrate));
		}
		return transformedSchedules;
	}

	private Set<IActivitySetSchedule> transformActivitySetSchedules(Set<IProcessingItem> items,
			FixedSlotsAssignmentSolution fixedSolution, IEpisodeSchedule scheduleToIntegrate) {

		if (items == null) {
			return scheduleToIntegrate.getActivitySetSchedules();
		}

		Set<IActivitySetSchedule> transformedSchedules = Sets.newHashSet();
		for (IProcessingItem item : items) {
			if (!item.getProcessingItemType().equals(ProcessingItemType.ActivitySet)) {
				continue;
			}

			transformedSchedules
					.add(TransformedActivitySetSchedule.create((IActivitySet) item, fixedSolution, scheduleToIntegrate));
		}
		return transformedSchedules;
	}
}
