/*
 * Builds, for one fixed work slot, the decision variables that the work-maximizing linear program
 * is solved over, and checks whether a solved vector covers the full demand. create walks the
 * slot's item problems in sorted order, takes each item's first resource pool, and makes a
 * variable for every combination of pool resource, specified stage and resource type shared by the
 * stage's work package and the resource. The variables, items and sorted resources are kept in
 * BaseProblem, which the solver queries for counts and filtered variable sets.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.assignment.IResourcePool;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmConstants;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.RmUtils;

import java.util.List;
import java.util.Set;

/**
 * Max. work problem for a fixed work slot. This problem can be used to solve
 * the question for a fixed work slot how much work of the given
 * {@link IProcessingItem}s can be assigned to the resources of their pools in
 * their {@link IResourceType}s.
 * <p/>
 * {@link #isCompleteSolution(float[])} tells whether a solution assigns the
 * whole demand of all items.
 * 
 */
class MaximizeWorkProblem extends BaseProblem {

    public MaximizeWorkProblem(Set<DecisionVariable> decisionVariables, List<IProcessingItem> items,
            List<IWorkResource> resources, IWorkSlot workSlot) {
        super(decisionVariables, items, workSlot, resources);
    }

    @Override
    public int getVariableCount() {
        // Each variable is one column of the program, so this count sets the length of every
        // coefficient vector and of the solution array.
        return allWorkDecisionVariables.size();
    }

    @Override
    public Set<DecisionVariable> getLimitedVariablesForResource(final String resourceId) {
        // Returns a live filtered view of the variables whose resource has the given id; every
        // variable of that resource counts toward its availability row.
        return Sets.filter(allWorkDecisionVariables, new Predicate<DecisionVariable>() {
            @Override
            public boolean apply(DecisionVariable decisionVariable) {
                return resourceId.equals(decisionVariable.getResource().getId());
            }
        });
    }

    /**
     * Compares the total demand of the slot's items with the sum of all solution values and treats
     * them as equal when the gap is below RmConstants.MIN_VALUE. With demands 5 and 3, a solution
     * summing to 8 gives true and one summing to 7.5 gives false.
     */
    public boolean isCompleteSolution(float[] solution) {
        float sum = 0;
        for (IProcessingItem item : items) {
            sum += item.getWorkDemand().getDemand();
        }

        if (Math.abs(sum - RmUtils.sum(solution)) < RmConstants.MIN_VALUE) {
            return true;
        }
        return false;
    }

    public static MaximizeWorkProblem create(IWorkSlot workSlot, FixedSlotsAssignmentProblem slotsAssignmentProblem) {
        Set<IWorkResource> allResources = Sets.newHashSet();
        List<IProcessingItem> items = Lists.newArrayList();
        Set<DecisionVariable> decisionVariables = Sets.newHashSet();
        for (FixedSlotItemAssignmentProblem problem : RmSortableUtils.sort(slotsAssignmentProblem
                .getAssignmentProblemsForSlot(workSlot))) {
            IProcessingItem item = problem.getItem();
            items.add(item);

            // Only the first pool of the item's assignment restriction is used; iterator().next()
            // throws NoSuchElementException when the item has no pool.
            IResourcePool pool = item.getAssignmentRestriction().getResourcePools().iterator().next();
            IResourceGroup resourceGroup = pool.getResourceGroup();
            for (IWorkResource resource : RmSortableUtils.sort(pool.getResources())) {
                for (IProcessingStage stage : item.getSpecifiedStages()) {
                    // Each specified stage must have a stage work package. If the Optional is
                    // absent, get throws IllegalStateException.
                    IProcessingStageWorkPackage stagePackage = item.getWorkPackageForStage(stage).get();
                    Sets.SetView<IResourceType> resourceTypes = Sets.intersection(stagePackage.getResourceTypes(),
                            resource.getResourceTypes());

                    for (IResourceType resourceType : RmSortableUtils.sort(resourceTypes)) {
                        // The set size before adding becomes the variable's index, so variables
                        // are numbered 0, 1, 2 and so on in creation order, matching the columns
                        // of the coefficient vectors.
                        decisionVariables.add(new DecisionVariable(resource, resourceType, item, decisionVariables
                                .size(), resourceGroup, stage));
                        // A resource is recorded only when it shares a type with some stage
                        // package, so resources without a usable type get no availability row.
                        allResources.add(resource);
                    }
                }
            }
        }
        // Sorting the resources fixes the order of the availability rows built from this list.
        List<IWorkResource> resources = RmSortableUtils.sort(allResources);
        return new MaximizeWorkProblem(decisionVariables, items, resources, workSlot);
    }
}
