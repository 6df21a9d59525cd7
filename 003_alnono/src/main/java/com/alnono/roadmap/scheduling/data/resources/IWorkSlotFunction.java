/*
 * Combines a monotone ending function with lookup of unassigned work per slot.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.alnono.util.function.IMonotoneEndingFunction;

public interface IWorkSlotFunction extends IMonotoneEndingFunction, WorkProvider {

}
