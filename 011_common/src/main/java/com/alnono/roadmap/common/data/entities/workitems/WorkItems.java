package com.alnono.roadmap.common.data.entities.workitems;

/**
 * Constants of work items.
 */
public final class WorkItems {

    private WorkItems() {
    }

    /**
     * The type codes of work items.
     */
    public static final class Types {

        public static final Integer STORY = 0;

        public static final Integer EPIC = 1;

        public static final Integer INITIATIVE = 2;

        private Types() {
        }
    }

    /**
     * Initiatives keep their sort orders in a range of their own; stories and epics share one, as
     * a first child takes over its epic's place and a last child's place goes back to its epic.
     */
    public static final class OrderRangeIdentifiers {

        private OrderRangeIdentifiers() {
        }

        /**
         * No range for a missing type: the callers answer a missing type themselves.
         */
        public static String forType(Integer type) {
            return type == null ? null : WorkItemType.fromCode(type) == WorkItemType.Initiative ? "workitems-initiative" : "workitems";
        }
    }
}
