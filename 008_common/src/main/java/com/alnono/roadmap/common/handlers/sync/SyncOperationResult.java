/*
 * Collects the outcome of one sync while it runs. The sync code fills an Impl through its add and
 * set methods, and readers get the same lists and map back through the interface getters, because
 * the getters return the stored collections and not copies. EMPTY is built on the immutable empty
 * collections of java.util.Collections, so nothing can be added to it. Only an Impl made with the
 * no-argument constructor, or given growable collections, can be filled.
 */
package com.alnono.roadmap.common.handlers.sync;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The outcome of one sync: the items processed, in order, the violations per item and the
 * violations that concern the whole sync.
 */
public interface SyncOperationResult {

    /**
     * Nothing was synced.
     */
    SyncOperationResult EMPTY = new Impl(Collections.<ViolationMessage>emptyList(),
            Collections.<String, List<ViolationMessage>>emptyMap(), Collections.<String>emptyList());

    List<String> getProcessedItems();

    /**
     * Only items with violations have an entry.
     */
    Map<String, List<ViolationMessage>> getItemViolations();

    List<ViolationMessage> getGlobalViolations();

    /**
     * Mutable result that keeps the collections it is given by reference. With the three-argument
     * constructor, later changes made by the caller or through this object are seen by both.
     */
    class Impl implements SyncOperationResult {

        private final List<ViolationMessage> globalViolations;
        private final Map<String, List<ViolationMessage>> itemViolations;
        private final List<String> processedItems;

        /**
         * Starts with an empty ArrayList for each list and a HashMap for the item violations, the
         * growable forms the add and set methods need.
         */
        public Impl() {
            this(Lists.<ViolationMessage>newArrayList(), Maps.<String, List<ViolationMessage>>newHashMap(),
                    Lists.<String>newArrayList());
        }

        public Impl(List<ViolationMessage> globalViolations, Map<String, List<ViolationMessage>> itemViolations,
                List<String> processedItems) {
            this.globalViolations = globalViolations;
            this.itemViolations = itemViolations;
            this.processedItems = processedItems;
        }

        /**
         * Appends in call order. A repeated id is appended again, because the list does not check
         * for duplicates.
         */
        public void addProcessedItem(String id) {
            processedItems.add(id);
        }

        /**
         * Replaces any list stored earlier for the same id rather than merging with it. The given
         * list is stored as it is.
         */
        public void setItemViolations(String id, List<ViolationMessage> violations) {
            itemViolations.put(id, violations);
        }

        /**
         * Wraps the bare text as a message of kind "warning", using the two-argument form with no
         * details.
         */
        public void addGlobalWarning(String message) {
            globalViolations.add(new ViolationMessage.Impl("warning", message));
        }

        /**
         * Appends the violations in the collection's iteration order, after any global violations
         * added earlier.
         */
        public void addGlobalViolations(Collection<? extends ViolationMessage> violations) {
            globalViolations.addAll(violations);
        }

        @Override
        public List<String> getProcessedItems() {
            return processedItems;
        }

        @Override
        public Map<String, List<ViolationMessage>> getItemViolations() {
            return itemViolations;
        }

        @Override
        public List<ViolationMessage> getGlobalViolations() {
            return globalViolations;
        }
    }
}
