/*
 * An identifiable problem record: getId names the affected item and the violation type classifies
 * the problem.
 */
package com.alnono.roadmap.scheduling.data.problem;

import com.alnono.util.IIdentifiable;

public interface IScheduleViolation extends IIdentifiable {

	ViolationType getViolationType();
}
