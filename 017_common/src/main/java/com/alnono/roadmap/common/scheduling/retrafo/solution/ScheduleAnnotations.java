/*
 * Holds the violations and warnings of a schedule behind read-only views.
 */
package com.alnono.roadmap.common.scheduling.retrafo.solution;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;

import java.util.Collections;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class ScheduleAnnotations implements IScheduleAnnotations {

    private Set<IScheduleViolation> scheduleViolations;
    private Set<IScheduleWarning> scheduleWarnings;

    /**
     * Null sets are rejected with a NullPointerException carrying the given message; the stored
     * sets are unmodifiable views, so callers cannot change them through this object, but later
     * changes to the passed sets remain visible.
     */
    public ScheduleAnnotations(Set<IScheduleViolation> scheduleViolations, Set<IScheduleWarning> scheduleWarnings) {
        Preconditions.checkNotNull(scheduleViolations, "violation set must not be null");
        Preconditions.checkNotNull(scheduleWarnings, "warning set must not be null");
        this.scheduleViolations = Collections.unmodifiableSet(scheduleViolations);
        this.scheduleWarnings = Collections.unmodifiableSet(scheduleWarnings);
    }

    @Override
    public Set<IScheduleViolation> getViolations() {
        return this.scheduleViolations;
    }

    @Override
    public Set<IScheduleWarning> getWarnings() {
        return this.scheduleWarnings;
    }
}
