package com.alnono.roadmap.scheduling.data.work;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * An activity set is a set of activities that is ordered by given priorities and belongs to a given group.
 * 
 */
@Immutable
public interface IActivitySet extends IProcessingItem
{

    /**
     * Returns the prioritized activities.
     * 
     * @return the activities ordered by priority
     */
    List<IActivity> getPriorizedActivities();

    /**
     * Returns the group to which the activities belong.
     * 
     * @return the group id
     */
    String getGroupId();

}
