/*
 * Immutable pair of the sprint and release statistics sets for one plan.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import java.util.Collections;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class PlanStatistics implements IScheduleStatistics {

	private final Set<ISprintStatistics> sprintStatistics;
	private final Set<IReleaseStatistics> releaseStatistics;

	PlanStatistics(Set<ISprintStatistics> sprintStatistics, Set<IReleaseStatistics> releaseStatistics) {
		// Both sets are wrapped in read-only views, not copied, so later changes to the caller's
		// sets remain visible here.
		this.sprintStatistics = Collections.unmodifiableSet(sprintStatistics);
		this.releaseStatistics = Collections.unmodifiableSet(releaseStatistics);
	}

	@Override
	public Set<ISprintStatistics> getSprintStatistics() {
		return sprintStatistics;
	}

	@Override
	public Set<IReleaseStatistics> getReleaseStatistics() {
		return releaseStatistics;
	}
}
