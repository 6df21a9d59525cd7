/*
 * Immutable schedule warning whose type is always ReleaseShift; its only state is the id given at
 * construction, which getId returns unchanged.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.trafo;

import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.WarningType;

import javax.annotation.concurrent.Immutable;

@Immutable
class EpisodeStartShiftWarning implements IScheduleWarning {
    private final String id;

    EpisodeStartShiftWarning(String id) {
        this.id = id;
    }

    @Override
    public WarningType getWarningType() {
        return WarningType.ReleaseShift;
    }

    @Override
    public String getId() {
        return id;
    }
}
