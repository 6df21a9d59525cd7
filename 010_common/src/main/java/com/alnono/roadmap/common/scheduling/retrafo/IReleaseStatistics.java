/*
 * Work statistics for one identifiable release, plus an optional overbooked work amount.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.google.common.base.Optional;
import com.alnono.util.IIdentifiable;

public interface IReleaseStatistics extends IWorkStatistics, IIdentifiable
{
    Optional<Double> getOverBookedWork();
}
