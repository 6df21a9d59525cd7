package com.alnono.roadmap.scheduling.algo.construct.common;

import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.ProcessingItemType;
import com.alnono.util.IIdentifiable;

/**
 * A superordinate concept for scheduling problems, independent of the
 * subordinate scheduling scheme and problem parameters.
 * 
 */
public interface IItemAssignmentProblem extends IIdentifiable, IHasLowerTimeBound {

    /**
     * AbstractItemSchedulingProblem returns the episode given to its constructor.
     */
    public IEpisode getProjectEpisode();

    public ProcessingItemType getProcessingItemType();

    public IProcessingItem getProcessingItem();

    /**
     * 
     * @return the smallest time step where work can begin (does not consider
     *         resource availability and processing stage)
     */
    public int getCausalReleaseTime();

    /**
     * 
     * @return the largest time step where the work/job can be scheduled (upper
     *         bound on end time)
     */
    public int getUpperTimeBound();

    /**
     * 
     * 
     * @return whether the {@link #getUpperTimeBound() upper time bound} is
     *         determined via automatically decreasing planning horizon
     */
    public boolean isUpperTimeBoundPlanningHorizon();

    /**
     * AbstractItemSchedulingProblem returns the flag given to its constructor. The code shown here
     * does not define what it changes during scheduling.
     */
    public boolean isSchedulingEnforced();
}
