package com.alnono.roadmap.common.scheduling.retrafo;

import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * Work statistics for one work slot of one team, plus that slot's bottleneck resource types.
 */
@Immutable
class SprintStatistics extends WorkStatistics implements ISprintStatistics {

	private final String teamId;
	private final int index;
	private final List<IResourceTypeDescription> bottlenecks;

	SprintStatistics(int index, String teamId, String planningUnit, double avgResourceUtilization, double workLoad,
			double availableWork, PositivePrimitivesMap<IResourceTypeDescription> freeTypes,
			List<IResourceTypeDescription> bottlenecks) {
		super(planningUnit, avgResourceUtilization, workLoad, availableWork, freeTypes);
		this.teamId = teamId;
		this.index = index;
		// A read-only view over the caller's list, not a copy. A null list throws
		// NullPointerException.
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
	public List<IResourceTypeDescription> getPriorizedBottleneckResourceTypes() {
		return bottlenecks;
	}

}
