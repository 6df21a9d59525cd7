/*
 * Turns a map from each work item to its transitive prerequisites into CyclicDependencyViolations,
 * one per cyclic item id. getCyclics copies the entries into a list and checks each item for
 * appearing in its own set. It then checks every unordered pair once for mutual containment. Only
 * self and pairwise membership is tested, so the map has to be transitively closed already for
 * longer cycles to show up.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.scheduling.data.problem.CyclicDependencyViolation;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

class CylceViolationDetector {
    Set<IScheduleViolation> createCycleViolations(
            Map<SchedulingWorkItem, Set<SchedulingWorkItem>> transitivePrerequisites) {
        Set<SchedulingWorkItem> items = getCyclics(transitivePrerequisites);

        Set<IScheduleViolation> scheduleViolations = Sets.newHashSet();
        for (SchedulingWorkItem item : items) {
            IScheduleViolation scheduleViolation = new CyclicDependencyViolation(item.getId());
            scheduleViolations.add(scheduleViolation);
        }
        return scheduleViolations;
    }

    private Set<SchedulingWorkItem> getCyclics(Map<SchedulingWorkItem, Set<SchedulingWorkItem>> transitivePrerequisites) {
        Set<SchedulingWorkItem> cyclicItems = Sets.newHashSet();
        // The list gives stable indexes, so each pair (i, j) with j > i is visited exactly once.
        ArrayList<Map.Entry<SchedulingWorkItem, Set<SchedulingWorkItem>>> entryList = Lists.newArrayList(transitivePrerequisites.entrySet());
        for (int i = 0; i < entryList.size(); i++) {
            Map.Entry<SchedulingWorkItem, Set<SchedulingWorkItem>> firstEntry = entryList.get(i);
            SchedulingWorkItem firstItem = firstEntry.getKey();
            // A self-reachable item is cyclic; for example, A -> B -> A puts A in A's own
            // transitive set.
            if (firstEntry.getValue().contains(firstItem)) {
                cyclicItems.add(firstItem);
            }

            // The last entry has no later partner to compare with.
            if (i == entryList.size() - 1) {
                break;
            }

            for (int j = i + 1; j < entryList.size(); j++) {
                Map.Entry<SchedulingWorkItem, Set<SchedulingWorkItem>> secondEntry = entryList.get(j);

                // Each item reaches the other, so both lie on a common cycle and both are marked.
                if (firstEntry.getValue().contains(secondEntry.getKey())
                        && secondEntry.getValue().contains(firstEntry.getKey())) {
                    cyclicItems.add(firstEntry.getKey());
                    cyclicItems.add(secondEntry.getKey());
                }
            }
        }

        return cyclicItems;
    }
}
