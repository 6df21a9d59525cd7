/*
 * Combines interval, id, work assignment and release time contracts for item schedules.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.alnono.roadmap.scheduling.util.IWorkAssignable;
import com.alnono.util.IIdentifiable;

public interface IItemSchedule extends ITemporarlyActive, IIdentifiable, IWorkAssignable, IHasReleaseTime {

}
