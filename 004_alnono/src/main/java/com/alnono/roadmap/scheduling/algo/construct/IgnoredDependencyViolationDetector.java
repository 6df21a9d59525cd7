/*
 * Flags scheduled backlog items that start too early relative to a scheduled transitive
 * prerequisite, creating at most one IgnoredDependencyWarning per item. getDependencyViolations
 * first gathers every activity-set and unstructured schedule from all episode schedules into one
 * map from id to interval. It then walks the backlog and compares each item's interval with each
 * prerequisite's interval through hasIgnoredDependency, whose rule depends on the processing
 * definition. Unstructured schedules sharing an id across several episodes are merged into one
 * interval first, so such an item is judged by its combined interval.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.annotation.IgnoredDependencyWarning;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IIntegerInterval;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class IgnoredDependencyViolationDetector
{
    Set<IScheduleWarning> getDependencyViolations(LinkedHashSet<IEpisodeSchedule> solutions, IRoadmapProblem problem)
    {
        Set<IActivitySetSchedule> allActivitySetSchedules = getActivitySetSchedules(solutions);
        Set<IUnstructuredItemSchedule> allUnstrucutredSchedules = getUnstructuredSchedules(solutions);

        Map<String, IIntegerInterval> map = Maps.newHashMap();
        map.putAll(RmIdentifiableUtils.createIdMap(allActivitySetSchedules));
        // Unstructured entries go in second, so when an id appears among both kinds, the merged
        // unstructured interval replaces the activity-set one.
        map.putAll(getMergedUnstructured(allUnstrucutredSchedules));

        Set<IScheduleWarning> dependencyWarnings = Sets.newHashSet();

        for (IProcessingItem item : problem.getBacklog().getProcessingItems())
        {
            IIntegerInterval itemInterval = map.get(item.getId());
            if (itemInterval == null)
            {
                // item might not have been scheduled
                continue;
            }

            // Transitive prerequisites are checked, not only direct ones, so in a chain A before B
            // before C, item C is also compared with A.
            Set<IProcessingItem> transitivePrerequisites = problem.getBacklog().getDependencyDefinition().getTransitivePrerequisites(item);
            for (IProcessingItem prerequisite : transitivePrerequisites)
            {
                IIntegerInterval prerequisiteInterval = map.get(prerequisite.getId());

                if (prerequisiteInterval == null)
                {
                    // the prerequisite hasn't been scheduled. we don't care
                    continue;
                }

                if (hasIgnoredDependency(itemInterval, prerequisiteInterval ,problem.getProcessingDefinition()))
                {
                    dependencyWarnings.add(new IgnoredDependencyWarning(item));
                    // One warning per item is enough, so the scan stops at the first prerequisite
                    // that is violated.
                    break;
                }
            }
        }

        return dependencyWarnings;
    }

    /**
     * With synchronized dependee start, an item only needs to start no earlier than its
     * prerequisite starts: item start 5 and prerequisite start 7 gives 5 < 7, which is a warning.
     * Otherwise the item must start strictly after the prerequisite ends: prerequisite end 5 and
     * item start 5 gives 5 <= 5, a warning, while item start 6 passes.
     */
    private static boolean hasIgnoredDependency(IIntegerInterval itemInterval, IIntegerInterval prerequisiteInterval, IProcessingDefinition processingDefinition)
    {
        if (processingDefinition.isSyncDependeeStartEnabled())
        {
            return itemInterval.getStart() < prerequisiteInterval.getStart();
        }
        else
        {
            return itemInterval.getStart() <= prerequisiteInterval.getEnd();
        }
    }

    private static Map<String, IIntegerInterval> getMergedUnstructured(Set<IUnstructuredItemSchedule> allUnstrucutredSchedules)
    {
        Map<String, IIntegerInterval> map = Maps.newHashMap();

        for (IUnstructuredItemSchedule schedule : allUnstrucutredSchedules)
        {
            String id = schedule.getId();

            if (!map.containsKey(id))
            {
                map.put(id, schedule);
            }
            else
            {
                // A further schedule for an id replaces the stored interval with
                // RmUtils.getMergedIntervals over the stored one and the new one, so three or more
                // schedules fold in one at a time.
                map.put(id, RmUtils.getMergedIntervals(Lists.<IIntegerInterval>newArrayList(map.get(id), schedule)));
            }
        }
        return map;
    }

    /**
     * Collects into a HashSet, so the episode order of the LinkedHashSet is lost and equal
     * schedules count once.
     */
    private static Set<IUnstructuredItemSchedule> getUnstructuredSchedules(LinkedHashSet<IEpisodeSchedule> solutions)
    {
        Set<IUnstructuredItemSchedule> union = Sets.newHashSet();

        for (IEpisodeSchedule episode : solutions)
        {
            union.addAll(episode.getUnstructuredItemSchedules());
        }

        return union;
    }

    private static Set<IActivitySetSchedule> getActivitySetSchedules(LinkedHashSet<IEpisodeSchedule> solutions)
    {
        Set<IActivitySetSchedule> union = Sets.newHashSet();

        for (IEpisodeSchedule episode : solutions)
        {
            union.addAll(episode.getActivitySetSchedules());
        }

        return union;
    }
}
