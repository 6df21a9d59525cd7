/*
 * Holds the violations and warnings of a schedule as read-only sets.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;

import java.util.Collections;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * The violations and warnings a schedule came with.
 */
@Immutable
class ScheduleAnnotations implements IScheduleAnnotations {

    private final Set<IScheduleViolation> violations;
    private final Set<IScheduleWarning> warnings;

    ScheduleAnnotations(Set<IScheduleViolation> violations, Set<IScheduleWarning> warnings) {
        // Collections.unmodifiableSet wraps without copying, so later changes to the passed sets
        // still show through. A null argument throws NullPointerException here.
        this.violations = Collections.unmodifiableSet(violations);
        this.warnings = Collections.unmodifiableSet(warnings);
    }

    @Override
    public Set<IScheduleViolation> getViolations() {
        return violations;
    }

    @Override
    public Set<IScheduleWarning> getWarnings() {
        return warnings;
    }
}
