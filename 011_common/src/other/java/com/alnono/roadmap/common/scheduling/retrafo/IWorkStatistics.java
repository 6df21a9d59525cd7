package com.alnono.roadmap.common.scheduling.retrafo;

import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.List;

/**
 * Work statistics shared by sprints and releases
 * 
 *
 */
public interface IWorkStatistics {

	double getAvgResourceUtilization();

	String getPlanningUnit();

	double getWorkLoad();

	/**
	 * When this is zero or negative, the shown implementations report a utilization of 1.0 instead
	 * of dividing.
	 */
	double getAvailableWork();

	/**
	 * Ratio of work load to available work
	 */
	double getUtilization();

	List<IResourceTypeDescription> getFreeCapacitiesOfResourceTypes();

	/**
	 * Total free work per type
	 * 
	 */
	PositivePrimitivesMap<IResourceTypeDescription> getFreeTypes();

}
