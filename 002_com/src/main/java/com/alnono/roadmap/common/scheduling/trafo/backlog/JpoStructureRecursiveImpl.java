/*
 * Answers structural queries over work items indexed by id in a BiMap. Prerequisites are gathered
 * by walking up the parent chain, and leaves by walking down the child ids. Both walks resolve ids
 * through itemMap. create builds that map from a collection of items.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.collect.BiMap;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Collection;
import java.util.List;
import java.util.Set;

class JpoStructureRecursiveImpl implements JpoDependencyGraph {
    private final BiMap<String, ? extends SchedulingWorkItem> itemMap;

    JpoStructureRecursiveImpl(BiMap<String, ? extends SchedulingWorkItem> map) {
        itemMap = map;
    }

    /**
     * Gets the union of the prerequisites of the item and of all its ancestors.
     */
    @Override
    public Set<SchedulingWorkItem> getSelfAndInheritedPrerequisites(SchedulingWorkItem item) {
        Set<SchedulingWorkItem> prerequisites = Sets.newHashSet();

        // This ends the upward recursion: a parent id not found in itemMap gives null on the next
        // call.
        if(item == null) {
            return prerequisites;
        }

        List<String> prerequisiteIds = item.getPrerequisites();
        if (prerequisiteIds != null) {
            prerequisites.addAll(RmIdentifiableUtils.getElementsWithIds(prerequisiteIds, itemMap));
        }

        // Recursing on the parent adds its own and its ancestors' prerequisites; for example,
        // story S with prerequisite P under epic E with prerequisite Q yields {P, Q}.
        prerequisites.addAll(getSelfAndInheritedPrerequisites(itemMap.get(item.getParentId())));

        return prerequisites;
    }

    /**
     * Gets all leaf items of the item's jpo-children and grand-children.
     * If the item has no children its very self is returned instead.
     */
    @Override
    public Set<SchedulingWorkItem> getLeafChildrenOfFamilyOf(SchedulingWorkItem item) {
        Set<String> childIds = item.getChildIds();

        if (childIds.isEmpty()) {
            return Sets.newHashSet(item);
        }

        Set<SchedulingWorkItem> leaves = Sets.newHashSet();
        // Children are resolved through itemMap, and the loop collects each child's own leaves;
        // for example, epic E with childless stories S1 and S2 yields {S1, S2}.
        Set<? extends SchedulingWorkItem> children = RmIdentifiableUtils.getElementsWithIds(childIds, itemMap);

        for (SchedulingWorkItem child : children) {
            leaves.addAll(getLeafChildrenOfFamilyOf(child));
        }

        return leaves;
    }

    static JpoStructureRecursiveImpl create(Collection<? extends SchedulingWorkItem> allWorkItems) {
        BiMap<String, ? extends SchedulingWorkItem> itemMap = RmIdentifiableUtils.createIdMap(allWorkItems);
        return new JpoStructureRecursiveImpl(itemMap);
    }
}
