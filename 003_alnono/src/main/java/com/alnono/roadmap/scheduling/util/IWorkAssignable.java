package com.alnono.roadmap.scheduling.util;

import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;

import java.util.Set;

/**
 * Anything that assigns work to resources, such as a schedule.
 */
public interface IWorkAssignable {

	Set<IWorkAssignment> getWorkAssignments();

}
