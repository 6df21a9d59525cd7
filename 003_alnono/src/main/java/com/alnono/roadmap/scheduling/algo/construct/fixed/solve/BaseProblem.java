/*
 * Holds the shared inputs of one work slot's linear program (decision variables, processing items
 * and work resources) and answers the lookups that DistributeOverbookProblemLpSolver turns into
 * constraint rows and right-hand sides. Subclasses decide which variables count against a
 * resource's availability and how many columns the program has. Every coefficient array is sized
 * by that column count.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.List;
import java.util.Set;

abstract class BaseProblem {

	protected final Set<DecisionVariable> allWorkDecisionVariables;
	protected final List<IProcessingItem> items;
	protected final List<IWorkResource> resources;
	protected final IWorkSlot workSlot;

	BaseProblem(Set<DecisionVariable> decisionVariables, List<IProcessingItem> items, IWorkSlot workSlot,
			List<IWorkResource> resources) {
		this.allWorkDecisionVariables = decisionVariables;
		this.items = items;
		this.workSlot = workSlot;
		this.resources = resources;
	}

	IWorkSlot getWorkSlot() {
		return workSlot;
	}

	Set<DecisionVariable> getWorkDecisionVariables() {
		return allWorkDecisionVariables;
	}

	List<IWorkResource> getResources() {
		return resources;
	}

	List<IProcessingItem> getItems() {
		return items;
	}

	/**
	 * Returns a live Guava filtered view, not a copy, of the variables for one item and resource
	 * type. When a subclass passes extra variables to this constructor, those extras are matched
	 * too.
	 */
	Set<DecisionVariable> getVariablesItemAndType(final String itemId, final String typeId) {
		return Sets.filter(allWorkDecisionVariables, new Predicate<DecisionVariable>() {
			public boolean apply(DecisionVariable decisionVariable) {
				return itemId.equals(decisionVariable.getProcessingItem().getId())
						&& typeId.equals(decisionVariable.getResourceType().getId());
			}
		});
	}

	abstract Set<DecisionVariable> getLimitedVariablesForResource(final String resourceId);

	/**
	 * Iterables.find throws NoSuchElementException when no item has this id. A type missing from
	 * the positive amounts map yields null, which fails when unboxed to float.
	 */
	float getType(final String itemId, IResourceType resourceType) {
		return Iterables.find(items, new Predicate<IProcessingItem>() {
			public boolean apply(IProcessingItem item) {
				return item.getId().equals(itemId);
			}
		}).getWorkDemand().getPositiveTypeAmounts().get(resourceType);
	}

	float getResourceValue(String id) {
		return getResource(id).getUnassignedWorkInWorkSlot(workSlot.getIndex());
	}

	private IWorkResource getResource(final String id) {
		return Iterables.find(resources, new Predicate<IWorkResource>() {

			public boolean apply(IWorkResource resource) {
				return resource.getId().equals(id);
			}
		});
	}

	abstract int getVariableCount();
}
