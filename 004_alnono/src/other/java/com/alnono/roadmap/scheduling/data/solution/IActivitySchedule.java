package com.alnono.roadmap.scheduling.data.solution;

import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IActivity;
import com.alnono.roadmap.scheduling.util.IWorkAssignable;
import com.alnono.util.IIdentifiable;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * A schedule of an {@link IActivity}.
 * It provides information about when the activity is worked on by specifying a start point and an end.
 */
@Immutable
public interface IActivitySchedule extends ITemporarlyActive, IIdentifiable, IWorkAssignable, IHasReleaseTime
{
    /**
     * Slots occupied by this activity's work. ActivitySchedule takes them from its resource group
     * assignment.
     */
    Set<IWorkSlot> getUsedWorkSlots();

    /**
     * The scheduled activity; its id is also the schedule's id.
     */
    IActivity getActivity();
}
