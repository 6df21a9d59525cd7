package com.alnono.roadmap.scheduling.data.work;

import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;

import java.util.Collections;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Violations are exposed as a read-only view, while warnings are returned as passed in.
 */
@Immutable
public class Backlog implements IBacklog {
	private final IDependencyDefinition dependencyDefinition;
	private final Set<IScheduleViolation> violations;
	private final Set<IScheduleWarning> warnings;

	private Backlog(IDependencyDefinition dependencyDefinition, Set<IScheduleViolation> violations,
			Set<IScheduleWarning> scheduleWarnings) {
		this.dependencyDefinition = dependencyDefinition;
		this.violations = Collections.unmodifiableSet(violations);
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
	public Set<IProcessingItem> getProcessingItems() {
		// Items are read from the dependency definition on every call.
		return this.dependencyDefinition.getProcessingItems();
	}

	@Override
	public Set<IUnstructuredItem> getUnstructuredItems() {
		// Builds a fresh set on every call. The cast requires every item of type Unstructured to
		// implement IUnstructuredItem.
		Set<IUnstructuredItem> unstructured = Sets.newHashSet();
		for (IProcessingItem processingItem : getProcessingItems()) {
			if (processingItem.getProcessingItemType().equals(ProcessingItemType.Unstructured)) {
				unstructured.add((IUnstructuredItem) processingItem);
			}
		}
		return unstructured;
	}

	@Override
	public Set<IScheduleWarning> getWarnings() {
		return this.warnings;
	}

	@Override
	public Set<IProcessingItem> getItemsWithStrictEpisodeAssignment() {
		// Builds a fresh set on every call, holding the items whose isStrictlyAssigned is true.
		Set<IProcessingItem> strictlyAssignedItemIds = Sets.newHashSet();
		for (IProcessingItem item : getProcessingItems()) {
			if (item.isStrictlyAssigned()) {
				strictlyAssignedItemIds.add(item);
			}
		}

		return strictlyAssignedItemIds;
	}

	public static Backlog createInstance(IDependencyDefinition dependencyDefinition,
			Set<IScheduleViolation> violations, Set<IScheduleWarning> scheduleWarnings) {
		return new Backlog(dependencyDefinition, violations, scheduleWarnings);
	}
}
