/*
 * Groups the scheduling violations and warnings reported for a schedule, each exposed as a set of
 * distinct entries.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;

import java.util.Set;

public interface IScheduleAnnotations
{

    /**
     * @return all scheduling violations
     */
    Set<IScheduleViolation> getViolations();

    /**
     * @return all warnings
     */
    Set<IScheduleWarning> getWarnings();

}
