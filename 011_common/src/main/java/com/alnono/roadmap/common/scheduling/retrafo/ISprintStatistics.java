package com.alnono.roadmap.common.scheduling.retrafo;

import java.util.List;

/**
 * Statistics for one sprint (planning slot)
 * 
 *
 */
public interface ISprintStatistics extends IWorkStatistics {

	String getTeamId();

	int getIndex();

	/**
	 * Keeps the order of the scheduling statistics' bottleneck list.
	 */
	List<IResourceTypeDescription> getPriorizedBottleneckResourceTypes();

}
