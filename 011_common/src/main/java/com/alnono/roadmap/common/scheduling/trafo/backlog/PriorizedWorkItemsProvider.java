/*
 * Filters a collection of scheduling work items down to those that ValidWorkItemPredicate accepts.
 * It returns them in a new list ordered by ascending sort order, and debug logging records the
 * call and the resulting order.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.primitives.Longs;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class PriorizedWorkItemsProvider {

    private static final Log LOGGER = Log.with(PriorizedWorkItemsProvider.class);

    List<SchedulingWorkItem> getValidSortedWorkItems(Collection<? extends SchedulingWorkItem> unsorted) {
        Preconditions.checkNotNull(unsorted, "collection to sort must not be null");
        LOGGER.debug("get valid sorted work items", new Object[0]);

        // The input is copied into an ArrayList before filtering, so the caller's collection is
        // left as it was. The filter removes null items and items whose sort order is null; the
        // comparator below unboxes sort orders and depends on that.
        Iterable<SchedulingWorkItem> filteredUnsorted = Iterables.filter(Lists.<SchedulingWorkItem>newArrayList(unsorted), new ValidWorkItemPredicate());
        List<SchedulingWorkItem> sorted = Lists.newArrayList(filteredUnsorted);

        // Collections.sort is stable, so items with equal sort orders keep their input order; for
        // example, orders 5, 2, 5 become 2, 5, 5.
        Collections.sort(sorted, new Comparator<SchedulingWorkItem>() {
            @Override
            public int compare(SchedulingWorkItem s1, SchedulingWorkItem s2) {
                Long order1 = s1.getSortOrder();
                Long order2 = s2.getSortOrder();
                return Longs.compare(order1, order2);
            }
        });
        LOGGER.debug("valid sorted work items: {}", new Object[] { Joiner.on(",").join(sorted) });
        return sorted;
    }
}
