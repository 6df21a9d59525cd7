package com.alnono.roadmap.common.scheduling.retrafo;

import java.util.Set;

/**
 * Contains statistics data about one plan/solution
 * 
 *
 */
public interface IScheduleStatistics {

	/**
	 * One entry per work slot, in no fixed order.
	 */
	Set<ISprintStatistics> getSprintStatistics();

	Set<IReleaseStatistics> getReleaseStatistics();
}
