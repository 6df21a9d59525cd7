/*
 * Holds a finished roadmap schedule built once from the ordered episode schedules, together with
 * the violations, warnings and analysis end time supplied by the caller. createFromSolution
 * gathers the activity-set and unstructured schedules of every episode into flat sets and collects
 * the work assignments. It also indexes those assignments by resource id and slot index, so
 * getWorkAssignmentsForResourceInSlot is a single map lookup. The interval methods of
 * IRoadmapSchedule all delegate to one active interval, produced by merging all episode schedule
 * intervals. No field is reassigned after construction, and four of the sets are exposed through
 * unmodifiable views.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IIntegerInterval;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class PrecomputedRoadmapSchedule implements IRoadmapSchedule
{
    private final IIntegerInterval activeInterval;
    private final Set<IActivitySetSchedule> activitySetSchedules;
    private final Set<IUnstructuredItemSchedule> unstructuredItemSchedules;
    private final Set<IScheduleViolation> violations;
    private final Set<IScheduleWarning> warnings;
    private final LinkedHashSet<IEpisodeSchedule> episodeSchedules;
    /**
     * Index from resource id and work slot index to the assignments of that resource in that slot,
     * built by createRsourceSlotQueryMap.
     */
    private final Map<ResourceSlotQueryKey, Set<IWorkAssignment>> resourceSlotMap;
    private final Set<IWorkAssignment> workAssignments;
    private final int analysisEndTime;


    /**
     * Private, so instances come only from createFromSolution.
     */
    private PrecomputedRoadmapSchedule(
            IIntegerInterval activeInterval,
            Set<IWorkAssignment> workAssignments,
            Map<ResourceSlotQueryKey, Set<IWorkAssignment>> resourceSlotMap,
            Set<IActivitySetSchedule> activitySetSchedules,
            Set<IUnstructuredItemSchedule> unstructuredItemSchedules,
            Set<IScheduleViolation> violations,
            Set<IScheduleWarning> warnings,
            LinkedHashSet<IEpisodeSchedule> episodeSchedules,
            int analysisEndTime)
    {
        this.activeInterval = activeInterval;
        // Unmodifiable views block changes through the getters but still reflect later changes to
        // the sets passed in. The episode schedules, work assignments and slot index are stored as
        // given, without a wrapper.
        this.activitySetSchedules = Collections.unmodifiableSet(activitySetSchedules);
        this.unstructuredItemSchedules = Collections.unmodifiableSet(unstructuredItemSchedules);
        this.violations = Collections.unmodifiableSet(violations);
        this.warnings = Collections.unmodifiableSet(warnings);
        this.episodeSchedules = episodeSchedules;
        this.workAssignments = workAssignments;
        this.resourceSlotMap = resourceSlotMap;
        this.analysisEndTime = analysisEndTime;
    }

    @Override
    public int getStart()
    {
        return activeInterval.getStart();
    }

    @Override
    public int getEnd()
    {
        return activeInterval.getEnd();
    }

    @Override
    public int getLength()
    {
        return activeInterval.getLength();
    }

    @Override
    public boolean contains(int value)
    {
        return activeInterval.contains(value);
    }

    @Override
    public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval)
    {
        return activeInterval.getOverlappingInterval(interval);
    }

    @Override
    public Set<IWorkAssignment> getWorkAssignments()
    {
        return workAssignments;
    }

    @Override
    public LinkedHashSet<IEpisodeSchedule> getEpisodeSchedulesPrioOrdered()
    {
        return episodeSchedules;
    }

    @Override
    public Set<IScheduleViolation> getViolations()
    {
        return violations;
    }

    @Override
    public Set<IScheduleWarning> getWarnings()
    {
        return warnings;
    }

    @Override
    public int getAnalysisEndTime()
    {
        return analysisEndTime;
    }

    @Override
    public Set<IWorkAssignment> getWorkAssignmentsForResourceInSlot(String resourceId, int index)
    {
        // A miss returns a new empty set on each call, so adding to it records nothing; a hit
        // returns the stored set itself.
        Set<IWorkAssignment> assignments = resourceSlotMap.get(new ResourceSlotQueryKey(resourceId, index));
        if (assignments == null)
        {
            return Sets.newHashSetWithExpectedSize(0);
        }
        return assignments;
    }

    @Override
    public Set<IActivitySetSchedule> getActivitySetSchedules()
    {
        return activitySetSchedules;
    }

    @Override
    public Set<IUnstructuredItemSchedule> getEpisodeWiseUnstructuredItemSchedules()
    {
        return unstructuredItemSchedules;
    }


    /**
     * solutions is stored as is and returned by getEpisodeSchedulesPrioOrdered, so its iteration
     * order is the priority order later callers see.
     */
    static IRoadmapSchedule createFromSolution(LinkedHashSet<IEpisodeSchedule> solutions, Set<IScheduleViolation> violations, Set<IScheduleWarning> warnings, int analysisEndTime)
    {
        Set<IActivitySetSchedule> allActivitySetSchedules = getActivitySetSchedules(solutions);
        Set<IUnstructuredItemSchedule> allUnstructuredSchedules = getUnstructuredSchedules(solutions);

        Map<String, IIntegerInterval> map = Maps.newHashMap();
        map.putAll(RmIdentifiableUtils.createIdMap(allActivitySetSchedules));
        map.putAll(getMergedUnstructured(allUnstructuredSchedules));

        // The episode schedules are passed to RmUtils.getMergedIntervals as intervals, and the
        // merged result becomes the active interval behind getStart, getEnd, getLength, contains
        // and getOverlappingInterval.
        IRoadmapSchedule instance = new PrecomputedRoadmapSchedule(
                RmUtils.getMergedIntervals(solutions),
                RmSchedulingUtils.getWorkAssignments(solutions),
                createRsourceSlotQueryMap(RmSchedulingUtils.getWorkAssignments(solutions)),
                allActivitySetSchedules,
                allUnstructuredSchedules,
                violations,
                warnings,
                solutions,
                analysisEndTime);

        return instance;
    }

    /**
     * Files each assignment via RmUtils.addToKeyedSets under a key built from its resource's id
     * and its work slot's index, so several assignments of one resource in one slot end up sharing
     * one set.
     */
    private static Map<ResourceSlotQueryKey, Set<IWorkAssignment>> createRsourceSlotQueryMap(Set<IWorkAssignment> workAssignments)
    {
        Map<ResourceSlotQueryKey, Set<IWorkAssignment>> assignmentMap = Maps.newHashMapWithExpectedSize(workAssignments.size());
        for (IWorkAssignment assignment : workAssignments)
        {
            RmUtils.addToKeyedSets(assignmentMap, new ResourceSlotQueryKey(assignment.getResource().getId(), assignment.getWorkSlot().getIndex()), assignment);
        }

        return assignmentMap;
    }

    private static Map<String, IIntegerInterval> getMergedUnstructured(Set<IUnstructuredItemSchedule> allUnstrucutredSchedules)
    {
        Map<String, IIntegerInterval> map = Maps.newHashMap();

        for (IUnstructuredItemSchedule schedule : allUnstrucutredSchedules)
        {
            String id = schedule.getId();

            if (!map.containsKey(id))
            {
                // The first schedule for an id is stored as the interval itself; later ones for
                // the same id are folded in pairwise with RmUtils.getMergedIntervals.
                map.put(id, schedule);
            }
            else
            {
                map.put(id, RmUtils.getMergedIntervals(Lists.<IIntegerInterval>newArrayList(map.get(id), schedule)));
            }
        }
        return map;
    }

    private static Set<IUnstructuredItemSchedule> getUnstructuredSchedules(LinkedHashSet<IEpisodeSchedule> solutions)
    {
        // A HashSet drops the episode order and keeps equal schedules only once.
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

    /**
     * Value key for the slot index. equals and hashCode both use resourceId and slotIndex, so
     * equal keys always hash alike in the HashMap. resourceId must not be null, since both methods
     * call methods on it.
     */
    static class ResourceSlotQueryKey
    {
        private final String resourceId;
        private final int slotIndex;

        ResourceSlotQueryKey(String resourceId, int slotIndex)
        {
            this.resourceId = resourceId;
            this.slotIndex = slotIndex;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (!(o instanceof ResourceSlotQueryKey)) return false;

            ResourceSlotQueryKey key = (ResourceSlotQueryKey) o;

            if (slotIndex != key.slotIndex) return false;
            if (!resourceId.equals(key.resourceId)) return false;

            return true;
        }

        @Override
        public int hashCode()
        {
            // Combines the two fields with multiplier 31: a resource id whose hash is 10, in slot
            // 3, gives 31 * 10 + 3 = 313.
            int result = resourceId.hashCode();
            result = 31 * result + slotIndex;
            return result;
        }
    }
}
