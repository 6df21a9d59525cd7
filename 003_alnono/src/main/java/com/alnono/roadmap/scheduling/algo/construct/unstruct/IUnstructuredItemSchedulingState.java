package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * State of the scheduling progress for a single item.
 */
interface IUnstructuredItemSchedulingState {

    /**
     * @return {@code true} if scheduling of the whole item is done.
     */
    boolean isDone();

    /**
     * Updates the current state of the item with a new schedule.
     * 
     * @param schedule the schedule
     * @param resourceGroup the resource group that was used for the schedule
     * @param problem the scheduling problem of the item
     * @return the updated state
     */
    IUnstructuredItemSchedulingState updateWork(Optional<IUnstructuredItemSchedule> schedule,
            IMutableResourceGroup resourceGroup, IUnstructuredItemSchedulingProblem problem);

    /**
     * Returns for the given resource group a mapping of stages to the amount of work of that stage, that can be
     * scheduled in the current state by the given group.
     * 
     * @param resourceGroup the group to calculate the eligible work for
     * @return the eligible work the given group can do within the next stage
     */
    LinkedHashMap<IProcessingStage, Double> getEligibleWorkForGroup(IMutableResourceGroup resourceGroup);

    /**
     * Gets the work slot for an additional schedule for the given resource group. The work slot determins earliest and
     * latest start and end dates.
     * 
     * @param resourceGroup the resource group
     * @return the work slot within which a next scheduling will be done
     */
    IWorkSlot getWorkSlotForGroup(IMutableResourceGroup resourceGroup);

    /**
     * Gets the open work for this item.
     * 
     * @return the work that hasn't been scheduled yet
     */
    IMutableAggregatedWorkPackage getOpenWork();

    /**
     * Starts the next iteration for multiple concurrent groups.
     */
    void startNextIteration();

    /**
     * If further iterations of scheduling are needed to finalize schedules for the current work time slot. If this
     * method returns true, the {@link #getNextIterationGroups()} method returns more than one group.
     */
    boolean isIterationNeededAndValid();

    /**
     * Called with the schedules of the current iteration, and the state to use for the next
     * iteration is returned.
     */
    IUnstructuredItemSchedulingState calculateEligibleWorkForNextIteration(Set<IUnstructuredItemSchedule> schedules);

    /**
     * Per isIterationNeededAndValid, this holds more than one group while another iteration is
     * needed.
     */
    Set<IMutableResourceGroup> getNextIterationGroups();

}
