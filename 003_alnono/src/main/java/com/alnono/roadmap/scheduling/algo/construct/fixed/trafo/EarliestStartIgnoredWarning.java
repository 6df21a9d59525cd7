/*
 * Immutable schedule warning that holds only the id given to its constructor; getWarningType
 * always returns EarliestStartIgnored, so instances differ only by that id.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.trafo;

import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.WarningType;

import javax.annotation.concurrent.Immutable;

@Immutable
class EarliestStartIgnoredWarning implements IScheduleWarning {
    private final String id;

    EarliestStartIgnoredWarning(String id) {
        this.id = id;
    }

    @Override
    public WarningType getWarningType() {
        return WarningType.EarliestStartIgnored;
    }

    @Override
    public String getId() {
        return id;
    }
}
