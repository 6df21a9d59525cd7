/*
 * Pairs an activity with the single resource group assignment that places it in time, plus a
 * release time. Identity comes from the activity. Start, end, length, containment, overlap, work
 * assignments and used work slots are all forwarded to the assignment. This object therefore holds
 * no timing of its own, and its answers change only if the assignment's do.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IActivity;
import com.alnono.util.function.IIntegerInterval;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ActivitySchedule implements IActivitySchedule
{
    private final IActivity activity;

    private final ISingleResourceGroupAssignment assignment;

    private final int releaseTime;

    /**
     * Activity and assignment must be non-null, or Preconditions throws NullPointerException. The
     * release time is stored without any range check.
     */
    public ActivitySchedule(IActivity activity, ISingleResourceGroupAssignment assignment, int releaseTime)
    {
        Preconditions.checkNotNull(activity, "activity must not be null");
        Preconditions.checkNotNull(assignment, "assignment must not be null");

        this.activity = activity;
        this.assignment = assignment;

        this.releaseTime = releaseTime;
    }

    @Override
    public IActivity getActivity()
    {
        return activity;
    }

    @Override
    public int getEnd()
    {
        return assignment.getEnd();
    }

    @Override
    public int getStart()
    {
        return assignment.getStart();
    }

    /**
     * The id is the activity's, so two schedules of the same activity report the same id even when
     * their assignments differ.
     */
    @Override
    public String getId()
    {
        return activity.getId();
    }

    @Override
    public Set<IWorkAssignment> getWorkAssignments()
    {
        return assignment.getWorkAssignments();
    }

    @Override
    public int getLength()
    {
        return assignment.getLength();
    }

    @Override
    public boolean contains(int value)
    {
        return assignment.contains(value);
    }

    @Override
    public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval)
    {
        return assignment.getOverlappingInterval(interval);
    }

    @Override
    public Set<IWorkSlot> getUsedWorkSlots()
    {
        return assignment.getUsedWorkSlots();
    }

    @Override
    public int getReleaseTime()
    {
        return releaseTime;
    }

}
