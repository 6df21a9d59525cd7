/*
 * Converts a fixed-slot assignment solution back into episode schedules. getEpisodeAssignment
 * walks every processing item of the solution, asks the EpisodeScheduleSelector which schedule the
 * item's interval belongs to, and groups the items by schedule. addFixedSlotResults then rebuilds
 * each schedule, both the ones passed in and the newly created ones, merging its old activity-set
 * and unstructured schedules with transformed ones for the items assigned to it. Activity sets and
 * unstructured items pass through two separate transform methods, and each of them filters by
 * ProcessingItemType.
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

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FixedSprintSolutionTransformerImpl implements FixedSprintSolutionTransformer {

	/**
	 * One selector serves every item; the two strategies it builds have no fields, so reuse across
	 * calls carries no state.
	 */
	private final EpisodeScheduleSelector episodeAssignmnentCreator = new EpisodeScheduleSelector();

	/**
	 * Brings the solution back into the orginal format based on the original interface.
	 * 
	 * @param fixedSolution
	 *            the solution that was created by the algorithm
	 * @param episodeSchedules
	 *            the results that came back unsolved by the algorithm
	 * @param backlogState
	 * @return the final solution
	 */
	@Override
	public LinkedHashSet<IEpisodeSchedule> addFixedSlotResults(FixedSlotsAssignmentSolution fixedSolution,
			LinkedHashSet<IEpisodeSchedule> episodeSchedules, IBacklogState backlogState) {
		// Sized to the input only; the result can grow beyond this when items create new
		// schedules.
		LinkedHashSet<IEpisodeSchedule> transformed = Sets.newLinkedHashSetWithExpectedSize(episodeSchedules.size());
		Map<IEpisodeSchedule, Set<IProcessingItem>> distribution = getEpisodeAssignment(fixedSolution, episodeSchedules, backlogState);

		// The union yields the incoming schedules first, in their order, then the new ones. A
		// schedule with no assigned items gets null from distribution.get, and both transform
		// methods then return its existing sets.
		for (IEpisodeSchedule originalSchedule : Sets.union(episodeSchedules, distribution.keySet())) {
			distribution.get(originalSchedule);
			// Each schedule is rebuilt with its own release time. For a schedule that received no
			// items, each union joins a set with itself, so its contents stay the same.
			transformed.add(EpisodeSchedule.createInstance(
					originalSchedule.getEpisode(),
					Sets.union(originalSchedule.getActivitySetSchedules(),
							transformActivitySetSchedules(distribution.get(originalSchedule), fixedSolution, originalSchedule)),
					Sets.union(originalSchedule.getUnstructuredItemSchedules(),
							transformUnstrucutured(distribution.get(originalSchedule), fixedSolution, originalSchedule)), originalSchedule
							.getReleaseTime()));
		}

		return transformed;
	}

	/**
	 * Gets the episode assignment for the items in the solution.
	 * 
	 * @param fixedSolution
	 * @param episodeSchedules
	 * @param backlogState
	 * @return new episode schedules
	 */
	private Map<IEpisodeSchedule, Set<IProcessingItem>> getEpisodeAssignment(FixedSlotsAssignmentSolution fixedSolution,
			LinkedHashSet<IEpisodeSchedule> episodeSchedules, IBacklogState backlogState) {
		// Seeded with the incoming schedules, keyed by their ids, so the selectors can find the
		// existing schedule for a possible episode.
		BiMap<String, IEpisodeSchedule> scheduleMap = RmIdentifiableUtils.createIdMap(episodeSchedules);
		Map<IEpisodeSchedule, Set<IProcessingItem>> distribution = Maps.newHashMap();

		for (IProcessingItem item : fixedSolution.getProcessingItems()) {
			List<IEpisode> possibleEpisodes = backlogState.getPossibleEpisodesForItem(item.getId());
			IEpisodeSchedule scheduleToAdd = episodeAssignmnentCreator.getScheduleToAdd(fixedSolution.getInterval(item.getId()),
					possibleEpisodes, scheduleMap);
			// Registering a newly created schedule makes it visible to the selectors for the
			// following items; entries already present are left as they are.
			if (!scheduleMap.containsKey(scheduleToAdd.getId())) {
				scheduleMap.put(scheduleToAdd.getId(), scheduleToAdd);
			}

			// Groups the item under the chosen schedule object, which addFixedSlotResults later
			// uses as the lookup key.
			RmUtils.addToKeyedSets(distribution, scheduleToAdd, item);
		}

		return distribution;
	}

	private Set<IUnstructuredItemSchedule> transformUnstrucutured(Set<IProcessingItem> items, FixedSlotsAssignmentSolution fixedSolution,
			IEpisodeSchedule scheduleToIntegrate) {
		// Null means no item was assigned to this schedule; returning its own set makes the union
		// in addFixedSlotResults equal to that set.
		if (items == null) {
			return scheduleToIntegrate.getUnstructuredItemSchedules();
		}

		Set<IUnstructuredItemSchedule> transformedSchedules = Sets.newHashSet();
		for (IProcessingItem item : items) {
			// Only unstructured items pass, and the cast below relies on this check; activity sets
			// are picked up by transformActivitySetSchedules.
			if (!item.getProcessingItemType().equals(ProcessingItemType.Unstructured)) {
				continue;
			}
			transformedSchedules.add(TransformedUnstructuredSchedule.create((IUnstructuredItem) item, fixedSolution, scheduleToIntegrate));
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
			// Only activity sets pass, and the cast below relies on this check.
			if (!item.getProcessingItemType().equals(ProcessingItemType.ActivitySet)) {
				continue;
			}
			transformedSchedules.add(TransformedActivitySetSchedule.create((IActivitySet) item, fixedSolution, scheduleToIntegrate));
		}

		return transformedSchedules;
	}

}
