/*
 * An identifiable schedule warning that reports which kind of warning it is.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.alnono.util.IIdentifiable;

public interface IScheduleWarning extends IIdentifiable {

	WarningType getWarningType();

}
