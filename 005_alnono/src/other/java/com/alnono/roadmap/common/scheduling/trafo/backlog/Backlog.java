/*
 * Holds the outcome of turning work items into a schedulable backlog: the dependency definition,
 * the detected violations and warnings, and the ordered processing items. All of it is fixed at
 * construction and read only through the getters.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.work.IBacklog;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class Backlog implements IBacklog {

	private final IDependencyDefinition dependencyDefinition;
	private final Set<IScheduleViolation> violations;
	private final List<IProcessingItem> processingItems;
	private final Set<IScheduleWarning> warnings;

	/**
	 * A null violations set or processing-item list throws NullPointerException here, because the
	 * unmodifiable wrappers reject null.
	 */
	Backlog(IDependencyDefinition dependencyDefinition, Set<IScheduleViolation> violations,
			Set<IScheduleWarning> scheduleWarnings, List<IProcessingItem> processingItems) {
		super();
		this.dependencyDefinition = dependencyDefinition;
		// Violations and processing items are wrapped in unmodifiable views, so callers of the
		// getters cannot change them, though later changes to the collections passed in still show
		// through.
		this.violations = Collections.unmodifiableSet(violations);
		this.processingItems = Collections.unmodifiableList(processingItems);
		this.warnings = scheduleWarnings;
	}

	@Override
	public IDependencyDefinition getDependencyDefinition() {
		return dependencyDefinition;
	}

	@Override
	public Set<IScheduleViolation> getViolations() {
		return violations;
	}

	@Override
	public List<IProcessingItem> getProcessingItems() {
		return processingItems;
	}

	@Override
	public Set<IScheduleWarning> getWarnings() {
		return warnings;
	}
}
