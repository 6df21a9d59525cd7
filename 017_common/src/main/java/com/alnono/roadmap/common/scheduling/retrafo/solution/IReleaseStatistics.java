/*
 * Work statistics for one release, identified by its id, plus optional overbooked work.
 */
package com.alnono.roadmap.common.scheduling.retrafo.solution;

import com.google.common.base.Optional;
import com.alnono.util.IIdentifiable;

public interface IReleaseStatistics extends IWorkStatistics, IIdentifiable {
    Optional<Double> getOverBookedWork();
}
