/*
 * Plan-wide statistics: a set of sprint data and a set of release statistics.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import java.util.Set;

public interface IScheduleStatistics
{
	Set<ISprintData> getSprintStatistics();

	Set<IReleaseStatistics> getReleaseStatistics();
}
