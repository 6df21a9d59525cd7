/*
 * Adds per-slot unassigned work to a monotone ending function.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.alnono.util.function.IMonotoneEndingFunction;

public interface IWorkSlotFunction extends IMonotoneEndingFunction {

    double getUnassignedWorkInWorkSlot(IWorkSlot workSlot);
}
