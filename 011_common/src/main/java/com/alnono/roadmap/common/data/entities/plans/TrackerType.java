package com.alnono.roadmap.common.data.entities.plans;

/**
 * How the progress of a plan's work items is tracked. A plan configuration stores it as its
 * name.
 */
public enum TrackerType {
    TimeBased, StoryPoints, ResolvedCount, Manual;

    /**
     * The tracker type with the given name; IllegalArgumentException for any other string.
     */
    public static TrackerType fromString(String trackerType) {
        for (TrackerType type : values()) {
            if (type.toString().equals(trackerType)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown tracker type: " + trackerType);
    }
}
