/*
 * Holds a backlog's dependency definition, its violations and warnings, and its processing items
 * in priority order, and derives filtered views of those items on demand. createInstance takes the
 * items from the dependency definition and copies them into a new list, so their order is the
 * order in which that collection iterates. The filtered lists and sets are rebuilt on each call
 * and are never cached.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.google.common.collect.Sets;
import com.google.common.collect.Lists;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class Backlog implements IBacklog {
	private final IDependencyDefinition dependencyDefinition;
	private final Set<IScheduleViolation> violations;
	private final Set<IScheduleWarning> warnings;
	/**
	 * Index order is the priority order given by the caller; getUnstructuredItems keeps this
	 * order, but getItemsWithStrictEpisodeAssignment does not.
	 */
	private final List<IProcessingItem> processingItems;

	/**
	 * The items keep the given order, which is their priority order.
	 */
	public Backlog(IDependencyDefinition dependencyDefinition, Set<IScheduleViolation> violations,
			Set<IScheduleWarning> scheduleWarnings, List<IProcessingItem> processingItems) {
		this.dependencyDefinition = dependencyDefinition;
		// A read-only view: callers can't change the set through the getter, but later changes to
		// the set that was passed in still show through.
		this.violations = Collections.unmodifiableSet(violations);
		this.warnings = scheduleWarnings;
		// A read-only view over the caller's list, like the violations.
		this.processingItems = Collections.unmodifiableList(processingItems);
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
	public List<IUnstructuredItem> getUnstructuredItems() {
		// Builds a fresh list on every call, in item order. The cast requires every item of type
		// Unstructured to implement IUnstructuredItem.
		List<IUnstructuredItem> unstructured = Lists.newArrayList();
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
		// A hash set, so the result has no order and items that are equal by equals/hashCode
		// collapse into one entry.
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
		// Calls getProcessingItems on the definition, so a null dependencyDefinition throws a
		// NullPointerException here.
		return new Backlog(dependencyDefinition, violations, scheduleWarnings,
				Lists.newArrayList(dependencyDefinition.getProcessingItems()));
	}
}
