/*
 * Produces the work items that pass ValidWorkItemPredicate, as a new list ordered by ascending
 * sort order. The input collection is not reordered. Each sort order is unboxed for comparison, so
 * a null sort order throws NullPointerException. Collections.sort is stable, so items with equal
 * sort orders keep their order from the input.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.primitives.Longs;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PriorizedWorkItemsProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger(PriorizedWorkItemsProvider.class);

	List<IWorkItem> getValidSortedWorkItems(Collection<IWorkItem> unsorted) {
		// Fails fast with a message instead of letting the filter fail on a null collection.
		Preconditions.checkNotNull(unsorted, "collection to sort must not be null");
		LOGGER.debug("get valid sorted work items");
		Iterable<IWorkItem> filteredUnsorted = Iterables.filter(unsorted, new ValidWorkItemPredicate());
		List<IWorkItem> sorted = Lists.newArrayList(filteredUnsorted);
		Collections.sort(sorted, new Comparator<IWorkItem>() {

			@Override
			public int compare(IWorkItem s1, IWorkItem s2) {
				Long order1 = s1.getSortOrder();
				Long order2 = s2.getSortOrder();
				return Longs.compare(order1, order2);
			}
		});
		LOGGER.debug("valid sorted work items: {}", Joiner.on(",").join(sorted));
		return sorted;
	}

}
