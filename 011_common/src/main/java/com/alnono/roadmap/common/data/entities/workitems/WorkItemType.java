package com.alnono.roadmap.common.data.entities.workitems;

/**
 * The kinds of work items with the codes they are stored under.
 */
public enum WorkItemType {
    Story(WorkItems.Types.STORY), Epic(WorkItems.Types.EPIC), Initiative(WorkItems.Types.INITIATIVE);

    private final Integer code;

    WorkItemType(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * The type with the given code; IllegalArgumentException for any other code.
     */
    public static WorkItemType fromCode(Integer code) {
        for (WorkItemType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown work item type: " + code);
    }
}
