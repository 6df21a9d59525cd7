package com.alnono.roadmap.common.data.entities.plans;

/**
 * The unit a plan is estimated in. A plan configuration stores it as its unit string.
 */
public enum PlanningUnit {
    DAYS("days"), HOURS("hours"), STORY_POINTS("storyPoints");

    private final String unit;

    PlanningUnit(String unit) {
        this.unit = unit;
    }

    public String unit() {
        return unit;
    }

    @Override
    public String toString() {
        return unit;
    }

    /**
     * The unit with the given unit string; IllegalArgumentException for any other string.
     */
    public static PlanningUnit from(String unit) {
        for (PlanningUnit planningUnit : values()) {
            if (planningUnit.unit.equals(unit)) {
                return planningUnit;
            }
        }
        throw new IllegalArgumentException("Unknown planning unit: " + unit);
    }

    public static boolean check(String unit) {
        for (PlanningUnit planningUnit : values()) {
            if (planningUnit.unit.equals(unit)) {
                return true;
            }
        }
        return false;
    }
}
