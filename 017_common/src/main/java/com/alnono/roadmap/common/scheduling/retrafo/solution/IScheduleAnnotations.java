/*
 * Read access to the violations and warnings that a schedule carries alongside its results.
 */
package com.alnono.roadmap.common.scheduling.retrafo.solution;

import com.alnono.roadmap.scheduling.data.annotation.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;

import java.util.Set;

public interface IScheduleAnnotations {

    Set<IScheduleViolation> getViolations();

    Set<IScheduleWarning> getWarnings();

}
