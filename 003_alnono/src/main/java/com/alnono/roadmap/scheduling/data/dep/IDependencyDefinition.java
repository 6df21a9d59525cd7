/*
 * Query interface over dependencies between processing items, offering direct and transitive
 * prerequisites and dependees, an inherited priority per item, and the warnings collected while
 * the dependencies were resolved.
 */
package com.alnono.roadmap.scheduling.data.dep;

import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;

import java.util.Set;

/**
 * Resolved dependency definition between processing items.
 */
public interface IDependencyDefinition {

    Set<IProcessingItem> getProcessingItems();

    Set<IProcessingItem> getTransitivePrerequisites(IProcessingItem item);

    Set<IProcessingItem> getDirectDependees(IProcessingItem procItem);

    Set<IProcessingItem> getDirectPrerequisites(IProcessingItem item);

    Integer getInheritedPriority(IProcessingItem target);

    Set<IScheduleWarning> getWarnings();

    Set<IProcessingItem> getTransitiveDependees(IProcessingItem preq);

}
