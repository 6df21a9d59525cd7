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
     * Each type keeps its sort orders in a range of its own.
     */
    public static final class OrderRangeIdentifiers {

        private OrderRangeIdentifiers() {
        }

        public static String forType(Integer type) {
            return "workitems-" + WorkItemType.fromCode(type).name().toLowerCase();
        }
    }
}
