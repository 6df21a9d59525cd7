/*
 * A read-only view of a scheduling backlog: its dependency definition, violations, warnings and
 * processing items, plus item subsets filtered by unstructured type or by strict episode
 * assignment.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.alnono.roadmap.scheduling.data.annotation.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public interface IBacklog {
	IDependencyDefinition getDependencyDefinition();

	Set<IScheduleViolation> getViolations();

	Set<IProcessingItem> getProcessingItems();

	Set<IUnstructuredItem> getUnstructuredItems();

	Set<IScheduleWarning> getWarnings();

	Set<IProcessingItem> getItemsWithStrictEpisodeAssignment();
}
