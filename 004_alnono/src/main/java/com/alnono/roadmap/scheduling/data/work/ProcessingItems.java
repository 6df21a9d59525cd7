/*
 * Helper methods over processing items: one returns a new list ordered by ascending priority
 * value, the other picks out the items whose type tag is Unstructured.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public abstract class ProcessingItems {

    public static List<IProcessingItem> sortBasedOnItemPriority(Collection<IProcessingItem> items) {
        List<IProcessingItem> itemsList = Lists.newArrayList(items);
        Collections.sort(itemsList, new Comparator<IProcessingItem>() {
            @Override
            public int compare(IProcessingItem o1, IProcessingItem o2) {
                // Ascending by getPriority(); Collections.sort is stable, so items with equal
                // priority keep the order in which the input collection iterates them.
                return Ints.compare(o1.getPriority(), o2.getPriority());
            }
        });
        return itemsList;
    }

    public static Set<IUnstructuredItem> getUnstructuredItems(Set<IProcessingItem> items) {
        Set<IUnstructuredItem> unstructuredItems = Sets.newHashSet();
        for (IProcessingItem item : items) {
            if (item.getProcessingItemType().equals(ProcessingItemType.Unstructured)) {
                // The cast relies on the type tag: an item reporting Unstructured that does not
                // implement IUnstructuredItem raises ClassCastException here.
                unstructuredItems.add((IUnstructuredItem) item);
            }
        }
        return unstructuredItems;
    }

}
