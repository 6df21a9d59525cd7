/*
 * Accumulates the results of building a schedule episode by episode: the episodes in the order
 * first seen, the activity-set and unstructured item schedules produced for each episode, and the
 * violations and warnings raised along the way. Null schedules are skipped, and an activity-set
 * schedule also contributes its own warnings. addViolations and addWarning both add one
 * DependencyViolation per dependee id. getOrderedEpisodes, getViolations and getWarnings return
 * the live collections, so callers see later additions.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.annotation.DependencyViolation;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.util.RmUtils;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

class IterativeSolutionState
{

    private final LinkedHashSet<IEpisode> orderedProjectEpisodes;
    private final Map<IEpisode, Set<IActivitySetSchedule>> activitySetSchedules;
    private final Map<IEpisode, Set<IUnstructuredItemSchedule>> itemSchedules;
    private final Set<IScheduleViolation> violations;
    private final Set<IScheduleWarning> warnings;

    IterativeSolutionState()
    {
        this.orderedProjectEpisodes = Sets.newLinkedHashSet();
        this.activitySetSchedules = Maps.newHashMap();
        this.itemSchedules = Maps.newHashMap();
        this.violations = Sets.newHashSet();
        this.warnings = Sets.newHashSet();
    }

    /**
     * A LinkedHashSet keeps first insertion order, so adding a known episode again leaves its
     * position unchanged.
     */
    void addIfNotKnown(IEpisode nextEpisode)
    {
        if (!orderedProjectEpisodes.contains(nextEpisode))
        {
            orderedProjectEpisodes.add(nextEpisode);
        }
    }

    /**
     * Null means nothing was scheduled for the episode; the call then records neither a schedule
     * nor warnings.
     */
    void addActivitySetSchedule(@Nullable IActivitySetSchedule schedule, IEpisode nextEpisode)
    {
        if (schedule != null)
        {
            RmUtils.addToKeyedSets(activitySetSchedules, nextEpisode, schedule);
            warnings.addAll(schedule.getWarnings());
        }
    }

    /**
     * With dependee ids d1 and d2, three violations are added: one for each dependee plus the base
     * violation.
     */
    void addViolations(IScheduleViolation baseViolation, Set<String> dependeeIds)
    {
        for (String dependeeId : dependeeIds)
        {
            violations.add(new DependencyViolation(dependeeId));
        }
        violations.add(baseViolation);
    }

    void addUnstructuredItemResult(@Nullable IUnstructuredItemSchedule schedule, IEpisode nextEpisode)
    {
        if (schedule != null)
        {
            RmUtils.addToKeyedSets(itemSchedules, nextEpisode, schedule);
        }
    }

    /**
     * The dependee ids become violations, not warnings; only the passed warning goes into the
     * warnings set.
     */
    void addWarning(IScheduleWarning warning, Set<String> dependeeIds)
    {
        for (String dependeeId : dependeeIds)
        {
            violations.add(new DependencyViolation(dependeeId));
        }
        warnings.add(warning);
    }

    LinkedHashSet<IEpisode> getOrderedEpisodes()
    {
        return orderedProjectEpisodes;
    }

    /**
     * On a miss a fresh empty set is returned and not stored, so adding to it leaves this state
     * unchanged.
     */
    Set<IActivitySetSchedule> getActivitySetSchedules(IEpisode episode)
    {
        if (!activitySetSchedules.containsKey(episode))
        {
            return Sets.newHashSet();
        }
        return activitySetSchedules.get(episode);
    }

    Set<IUnstructuredItemSchedule> getItemSchedules(IEpisode episode)
    {
        if (!itemSchedules.containsKey(episode))
        {
            return Sets.newHashSet();
        }
        return itemSchedules.get(episode);
    }

    Set<IScheduleViolation> getViolations()
    {
        return violations;
    }


    static IterativeSolutionState createInstance()
    {
        return new IterativeSolutionState();
    }

    Set<IScheduleWarning> getWarnings()
    {
        return warnings;
    }
}
