/*
 * Records the work that one resource group does: a set of work assignments, the interval they span
 * and the work slots they occupy. The constructor is private, so instances come only from the
 * static factories. tryCreateInstance builds an instance from work assignments.
 * createInstanceFromAssignment first turns a math assignment solution into work assignments and
 * then calls tryCreateInstance. merge combines two existing assignments.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.actset.act.IGroupActivitySchedulingProblem;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.math.AssignmentProblemSolution;
import com.alnono.roadmap.scheduling.math.TemporalResourceAssignment;
import com.alnono.util.LogUtil;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.RmCollectionUtils;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.Set;

public class SingleResourceGroupAssignment implements ISingleResourceGroupAssignment
{

	private static final Log LOGGER = Log.with(SingleResourceGroupAssignment.class);

    private final Set<IWorkAssignment> assignments;

    private final IIntegerInterval activeInterval;

    private final Set<IWorkSlot> workSlots;

    /**
     * Stores the sets as given, without copying or wrapping them.
     */
    private SingleResourceGroupAssignment(Set<IWorkAssignment> assignments, IIntegerInterval activeInterval, Set<IWorkSlot> workSlots)
    {
        this.assignments = assignments;
        this.activeInterval = activeInterval;
        this.workSlots = workSlots;
    }

    @Override
    public int getEnd()
    {
        return activeInterval.getEnd();
    }

    @Override
    public int getStart()
    {
        return activeInterval.getStart();
    }

    @Override
    public Set<IWorkAssignment> getWorkAssignments()
    {
        return assignments;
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
    public Set<IWorkSlot> getUsedWorkSlots()
    {
        return workSlots;
    }

    public static Optional<ISingleResourceGroupAssignment> tryCreateInstance(Set<IWorkAssignment> workAssignments)
    {
        LogUtil.debugCollection(LOGGER, "try create for work assignments: %s", workAssignments);
        // An empty set yields absent rather than an instance with no interval, so every instance
        // this method builds holds at least one assignment.
        if (workAssignments.isEmpty())
        {
            LogUtil.debug(LOGGER, "no work assignments");
            return Optional.absent();
        }
        IIntegerInterval interval = RmUtils.getMergedIntervals(workAssignments);

        // Slots are gathered into a HashSet, so several assignments in the same slot leave a
        // single entry.
        Set<IWorkSlot> slots = Sets.newHashSet();
        for (IWorkAssignment assignment : workAssignments)
        {
            slots.add(assignment.getWorkSlot());
        }

        ISingleResourceGroupAssignment instance = new SingleResourceGroupAssignment(workAssignments, interval, slots);
        LogUtil.debug(LOGGER, "created instancce: %s", instance);
        return Optional.of(instance);
    }

    public static SingleResourceGroupAssignment merge(ISingleResourceGroupAssignment assignment1,
        ISingleResourceGroupAssignment assignment2)
    {
        Set<IWorkAssignment> mergedAssignments = RmCollectionUtils.createMergedSet(assignment1.getWorkAssignments(),
            assignment2.getWorkAssignments());
        // The interval runs from the earlier start to the later end. Inputs spanning 2 to 5 and 8
        // to 10 give 2 to 10, so time between the two inputs lies inside the merged interval.
        IIntegerInterval mergedInterval = new IntegerInterval(
            Math.min(assignment1.getStart(), assignment2.getStart()),
            Math.max(assignment1.getEnd(), assignment2.getEnd()));

        Set<IWorkSlot> mergedWorkSlots = RmCollectionUtils.createMergedSet(assignment1.getUsedWorkSlots(),
            assignment2.getUsedWorkSlots());

        SingleResourceGroupAssignment merged = new SingleResourceGroupAssignment(mergedAssignments,
            mergedInterval, mergedWorkSlots);
        return merged;
    }

    public static ISingleResourceGroupAssignment createInstanceFromAssignment(AssignmentProblemSolution solution,
        IGroupActivitySchedulingProblem problem)
    {
        Set<TemporalResourceAssignment> assignments = solution.getAssignments();
        Set<IWorkAssignment> workAssignments = Sets.newHashSet();

        // Ids of the activity's stage tasks, used below to decide whether an assignment belongs to
        // a task or to the item.
        Set<String> subTaskIds = RmIdentifiableUtils.getIds(problem.getActivity().getStageTasks());

        IResourceGroup resourceGroup = problem.getResourceGroup();
        IProcessingStage stage = problem.getActivity().getProcessingStage();

        for (TemporalResourceAssignment assignment : assignments)
        {
            // The resource is looked up in the problem by the id the solution carries, so the work
            // assignment refers to the problem's resource object.
            IWorkResource workResource = problem.getResource(assignment.getResource().getId());

            // assignments to a stage task are booked on the task itself instead of the item
            String itemId = problem.getItemId();
            // For example, with item id X and stage tasks T1 and T2, an assignment with id T2 is
            // booked under T2, and one with any other id is booked under X.
            if (subTaskIds.contains(assignment.getId()))
            {
                itemId = assignment.getId();
            }

            // The solution's time index picks the group's work slot, and its type id picks the
            // problem's type. Stage and group are read once per call and shared by every
            // assignment built here.
            IWorkAssignment workAssignment = new WorkAssignment(itemId,
                resourceGroup.getWorkSlotWithIndex(assignment.getTimeIndex()),
                stage,
                resourceGroup,
                workResource,
                problem.getType(assignment.getTypeId().getId()),
                assignment.getValue(),
                problem.getProjectEpisode());

            workAssignments.add(workAssignment);
        }

        // If the solution yields no assignments, tryCreateInstance returns absent and get throws
        // IllegalStateException, so this factory needs a non-empty solution.
        return tryCreateInstance(workAssignments).get();
    }

}
