/*
 * Work statistics for one team sprint: its index, an optional sprint id, start and end timestamps
 * and bottleneck resource types.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.google.common.base.Optional;

import java.util.List;

public interface ISprintData extends IWorkStatistics
{

	String getTeamId();

	int getIndex();

	Optional<String> getSprintId();

	List<IResourceTypeDescription> getPriorizedBottleneckResourceTypes();

	long getStartTimeStamp();

	long getEndTimeStamp();
}
