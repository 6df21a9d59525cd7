/*
 * Runs the bottleneck analysis by building the eligible-work timeline once. For each resource
 * group of the problem, it then samples the timeline at the start of each of the group's work
 * slots between time 0 and the timeline end. Each slot maps to the amounts per resource type found
 * for its group, and the groups' maps are combined into one result.
 */
package com.alnono.roadmap.analysis;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SlotBottleneckAnalysis implements ISlotBottleneckAnalysis {

    private static final Log LOGGER = Log.with(SlotBottleneckAnalysis.class);

    private final IEligibleWorkTimeLineCalculator eligibleWorkTimeLineCalculator;

    /**
     * Uses the default timeline calculator; the other constructor accepts a given calculator.
     */
    public SlotBottleneckAnalysis() {
        this(new EligibleWorkTimeLineCalculator());
    }

    SlotBottleneckAnalysis(EligibleWorkTimeLineCalculator eligibleWorkTimeLineCalculator) {
        this.eligibleWorkTimeLineCalculator = eligibleWorkTimeLineCalculator;
    }

    @Override
    public ISlotBottleneckResult calculateSlotBottlenecks(IRoadmapProblem problem, IRoadmapSchedule schedule) {
        LOGGER.info("start bottleneck analysis");

        IEligibleWorkTimeLine eligibleWorkTimeLine = eligibleWorkTimeLineCalculator.calculateEligibleWorkTimeLine(problem, schedule);
        Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> slotToBottleneckValues = createSlotBottlenecks(eligibleWorkTimeLine, problem
                .getResourceGroups());
        ISlotBottleneckResult result = new SlotBottleneckResult(slotToBottleneckValues);

        LOGGER.info("finished bottleneck analysis");
        return result;
    }

    private static Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> createSlotBottlenecks(IEligibleWorkTimeLine eligibleWorkTimeLine, Set<IResourceGroup> groups) {
        Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> slotBottlenecks = Maps.newHashMapWithExpectedSize(groups.size());

        for (IResourceGroup group : groups) {
            Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> groupBottlenecks = calculateBottlenecksForGroup(group, eligibleWorkTimeLine);
            // putAll replaces existing entries, so a slot returned by more than one group keeps
            // the later group's values.
            slotBottlenecks.putAll(groupBottlenecks);
        }
        return slotBottlenecks;
    }

    private static Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> calculateBottlenecksForGroup(IResourceGroup group, IEligibleWorkTimeLine eligibleWorkTimeLine) {
        List<IWorkSlot> slots = group.getWorkSlotsBetween(0, eligibleWorkTimeLine.getEndTime());
        Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> slotsBottlenecks = Maps.newHashMapWithExpectedSize(slots.size());

        for (IWorkSlot slot : slots) {
            // Only the slot's start step is read, so the amount there stands for the whole slot.
            // Example: a slot starting at step 3 takes each function's value at index 3.
            PositivePrimitivesMap<IResourceType> bottleneckValues = eligibleWorkTimeLine.getEligibleWorkForTimeAndResourceGroup(slot.getStart(), group);
            slotsBottlenecks.put(slot, bottleneckValues);
        }
        return slotsBottlenecks;
    }

}
