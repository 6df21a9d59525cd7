/*
 * Statistics of one team's sprint. It adds team id, sprint index, an optional sprint id, start and
 * end timestamps and an ordered list of bottleneck resource types to the shared work figures from
 * WorkStatistics. All values are fixed at construction.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
class SprintStatistics extends WorkStatistics implements ISprintData {

	private final String teamId;
	private final int index;
	private final Optional<String> sprintId;
	private final long startTimeStamp;
	private final long endTimeStamp;
	private final List<IResourceTypeDescription> bottlenecks;

	SprintStatistics(int index, String teamId, Optional<String> sprintId, PlanningUnit planningUnit, double avgResourceUtilization, double workLoad,
			double availableWork, PositivePrimitivesMap<IResourceTypeDescription> freeTypes,
			List<IResourceTypeDescription> bottlenecks, long startTimeStamp, long endTimeStamp) {
		super(planningUnit, avgResourceUtilization, workLoad, availableWork, freeTypes);
		this.teamId = teamId;
		this.index = index;
		this.sprintId = sprintId;
		this.startTimeStamp = startTimeStamp;
		this.endTimeStamp = endTimeStamp;
		// This is an unmodifiable view, not a copy. Callers cannot change the list through this
		// object, but changes made to the list that was passed in still show through.
		this.bottlenecks = Collections.unmodifiableList(bottlenecks);
	}

	@Override
	public String getTeamId() {
		return teamId;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public Optional<String> getSprintId() {
		return sprintId;
	}

	@Override
	public long getStartTimeStamp() {
		return startTimeStamp;
	}

	@Override
	public long getEndTimeStamp() {
		return endTimeStamp;
	}

	@Override
	public List<IResourceTypeDescription> getPriorizedBottleneckResourceTypes() {
		return bottlenecks;
	}

}
