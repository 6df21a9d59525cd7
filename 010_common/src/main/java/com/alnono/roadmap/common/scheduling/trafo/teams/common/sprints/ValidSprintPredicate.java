/*
 * Accepts a sprint only when it is non-null, has both dates, does not start after it ends, and
 * does not end before lowerTimeLimit. A sprint whose start equals its end, or that ends exactly at
 * the limit, passes.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.google.common.base.Predicate;
import com.alnono.roadmap.common.data.entities.people.SchedulingSprint;

import javax.annotation.Nullable;

class ValidSprintPredicate implements Predicate<SchedulingSprint> {
    private final long lowerTimeLimit;

    /**
     * The limit is compared directly with the sprint's end date, so both must be in the same
     * units.
     */
    ValidSprintPredicate(long lowerTimeLimit) {
        this.lowerTimeLimit = lowerTimeLimit;
    }

    @Override
    public boolean apply(@Nullable SchedulingSprint sprint) {
        if (sprint == null) {
            return false;
        }
        if (sprint.getStartDate() == null || sprint.getEndDate() == null) {
            return false;
        }

        // dismiss sprints with inconsistent start/end relation
        if (sprint.getStartDate() > sprint.getEndDate()) {
            return false;
        }

        if (sprint.getEndDate() < lowerTimeLimit) {
            return false;
        }
        return true;
    }
}
