/*
 * Computes, for each work slot of each work-slot-strict resource group, how much work per resource
 * type is eligible when that slot starts. calculateSlotBottlenecks first has the calculator build
 * an eligible-work timeline from the problem and schedule. It then walks the problem's resource
 * groups and samples that timeline at the start of every slot the group reports up to the
 * timeline's end. The resulting slot-to-amounts map is wrapped in a read-only result. Groups that
 * are not work-slot strict add no entries.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlotBottleneckAnalysis implements ISlotBottleneckAnalysis {

    private static final Logger LOGGER = LoggerFactory.getLogger(SlotBottleneckAnalysis.class);
    /**
     * The calculator keeps no state here, so one analysis instance can serve repeated calls; the
     * timeline it returns is the only data handed on to the per-group step.
     */
    private final IEligibleWorkTimeLineCalculator eligibleWorkTimeLineCalculator = new EligibleWorkTimeLineCalculator();

    @Override
    public ISlotBottleneckResult calculateSlotBottlenecks(IRoadmapProblem problem, IRoadmapSchedule schedule) {
        LOGGER.info("start bottleneck analysis");

        IEligibleWorkTimeLine eligibleWorkTimeLine = this.eligibleWorkTimeLineCalculator.calculateEligibleWorkTimeLine(
                problem, schedule);

        Set<IResourceGroup> groups = problem.getResourceGroups();
        Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> slotToBottleneckValues = createSlotBottlenecks(eligibleWorkTimeLine,
                groups);
        SlotBottleneckResult result = new SlotBottleneckResult(slotToBottleneckValues);

        LOGGER.info("finished bottleneck analysis");

        return result;
    }

    private Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> createSlotBottlenecks(
            IEligibleWorkTimeLine eligibleWorkTimeLine,
            Set<IResourceGroup> groups) {
        Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> slotBottlenecks = Maps.newHashMap();

        for (IResourceGroup group : groups) {
            // Only strict groups are analysed; slots belonging to other groups never appear in the
            // result map.
            if (!group.isWorkSlotStrict()) continue;
            Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> groupBottlenecks = calculateBottlenecksForGroup(group,
                    eligibleWorkTimeLine);

            // If two groups report the same slot, the group visited later overwrites the earlier
            // values, and the visiting order is that of the problem's group set.
            slotBottlenecks.putAll(groupBottlenecks);
        }

        return slotBottlenecks;
    }

    private Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> calculateBottlenecksForGroup(IResourceGroup group,
            IEligibleWorkTimeLine eligibleWorkTimeLine) {

        Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> slotsBottlenecks = Maps.newHashMap();

        int endTime = eligibleWorkTimeLine.getEndTime();

        // The timeline's end time bounds the slot query; the group decides which of its slots fall
        // between step 0 and that end, and slots beyond it get no entry.
        List<IWorkSlot> slots = group.getWorkSlotsBetween(0, endTime);

        for (IWorkSlot slot : slots) {
            // Only the slot start is sampled, so eligibility that changes later inside the same
            // slot does not affect that slot's values.
            int start = slot.getStart();

            PositivePrimitivesMap<IResourceType> bottleneckValues = eligibleWorkTimeLine
                    .getEligibleWorkForTimeAndResourceGroup(start, group);

            slotsBottlenecks.put(slot, bottleneckValues);
        }

        return slotsBottlenecks;

    }
}
