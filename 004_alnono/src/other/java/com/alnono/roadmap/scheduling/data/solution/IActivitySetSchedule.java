/*
 * Declares what an activity set schedule exposes beyond a general item schedule: its activity
 * schedules, the activity set, the resource group doing the work and its warnings.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.work.IActivitySet;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * A schedule of an {@link IActivitySet}.
 */
@Immutable
public interface IActivitySetSchedule extends IItemSchedule
{
    Set<IActivitySchedule> getActivitySchedules();

    IActivitySet getActivitySet();

    IResourceGroup getResourceGroup();

    Set<IScheduleWarning> getWarnings();
}
