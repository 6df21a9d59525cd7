package com.alnono.roadmap.common.rest.services.workitems.constraints;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * The constraints of each work item type: a story sits below an epic or the plan, an epic below
 * an initiative or the plan, an initiative only below the plan. Stories and epics are scheduled
 * and can have dependencies; initiatives only group epics.
 */
public final class WorkItemConstraints {

    public static final Map<Integer, IWorkItemConstraint> CONSTRAINT_MAP = ImmutableMap.<Integer, IWorkItemConstraint> of(
            WorkItems.Types.STORY, constraint(true, true, null, WorkItems.Types.EPIC),
            WorkItems.Types.EPIC, constraint(true, true, null, WorkItems.Types.INITIATIVE),
            WorkItems.Types.INITIATIVE, constraint(false, false, (Integer) null));

    private WorkItemConstraints() {
    }

    private static IWorkItemConstraint constraint(final boolean schedulable, final boolean dependable, Integer... allowedParentTypes) {
        // A hash set, since the "no parent" entry is null.
        final Set<Integer> parentTypes = Collections.unmodifiableSet(Sets.newHashSet(allowedParentTypes));
        return new IWorkItemConstraint() {
            @Override
            public Set<Integer> getAllowedParentTypes() {
                return parentTypes;
            }

            @Override
            public boolean isSchedulable() {
                return schedulable;
            }

            @Override
            public boolean isDependable() {
                return dependable;
            }
        };
    }
}
