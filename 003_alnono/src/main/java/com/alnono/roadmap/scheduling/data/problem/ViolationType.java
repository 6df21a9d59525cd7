/*
 * Lists the kinds of schedule violation and maps each one to a lowercase key through
 * translateViolationType.
 */
package com.alnono.roadmap.scheduling.data.problem;

public enum ViolationType
{
    TooRestrictiveMaxResourcePerStageLimit,

    MissingTeamSkills,

    MissingWorkType,

    ItemNotSchedulable,

    CyclicDependency,

    DependencyViolates,

    TooSmallEstimates,

    InvalidSprint;

    public static String translateViolationType(ViolationType violationType) {
        switch (violationType) {
            case ItemNotSchedulable:
                return "availability-violation";
            case CyclicDependency:
                return "cyclic-dependency";
            case DependencyViolates:
                return "violation-in-dependency";
            case TooRestrictiveMaxResourcePerStageLimit:
                return "resource-limit-violation";
            // MissingWorkType and MissingTeamSkills share the key missing-skills, so the key alone
            // cannot tell them apart.
            case MissingWorkType:
                return "missing-skills";
            case MissingTeamSkills:
                return "missing-skills";
            case TooSmallEstimates:
                return "too-small-estimates";
            case InvalidSprint:
                return "invalid-sprint";
            // No current constant reaches this branch; a null argument throws a
            // NullPointerException at the switch instead.
            default:
                return "unknown-violation";
        }

    }
}
