/*
 * Value holder for a scheduling backlog: the dependency definition, the violations, the warnings
 * and the ordered processing items. All are fixed at construction and returned by plain getters.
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
    /**
     * The order of the processing items is kept as given by the caller.
     */
    private final List<IProcessingItem> processingItems;
    private final Set<IScheduleWarning> warnings;

    /**
     * Violations and processing items are stored as read-only views over the passed collections,
     * so later changes made by whoever owns those collections still show through. The warnings set
     * is stored and returned exactly as passed.
     */
    Backlog(IDependencyDefinition dependencyDefinition, Set<IScheduleViolation> violations, Set<IScheduleWarning> scheduleWarnings, List<IProcessingItem> processingItems) {
        this.dependencyDefinition = dependencyDefinition;
        this.violations = Collections.unmodifiableSet(violations);
        this.processingItems = Collections.unmodifiableList(processingItems);
        this.warnings = scheduleWarnings;
    }

    public IDependencyDefinition getDependencyDefinition() {
        return dependencyDefinition;
    }

    public Set<IScheduleViolation> getViolations() {
        return violations;
    }

    @Override
    public List<IProcessingItem> getProcessingItems() {
        return processingItems;
    }

    public Set<IScheduleWarning> getWarnings() {
        return warnings;
    }
}
