/*
 * Contract for schedule violations: an id plus a ViolationType that classifies it.
 */
package com.alnono.roadmap.scheduling.data.annotation;

import com.alnono.util.IIdentifiable;

public interface IScheduleViolation extends IIdentifiable {

  public ViolationType getViolationType();

}
