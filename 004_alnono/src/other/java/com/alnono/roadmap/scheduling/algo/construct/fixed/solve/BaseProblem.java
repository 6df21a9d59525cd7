/*
 * Holds the inputs of one fixed-slot LP: the decision variables, items, resources and the single
 * work slot they are solved for. It offers filtered views of the variables by item, type and
 * resource, plus lookups of an item's work demand and a resource's availability. The filters use
 * Guava Sets.filter, so they are live views over the variable set rather than copies. Subclasses
 * define which variables count against a resource's capacity and how many LP columns there are.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Predicate;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmIdentifiableUtils;

import java.util.List;
import java.util.Set;

abstract class BaseProblem {
	/**
	 * Every column that the item/type filters below search, whatever block it belongs to.
	 */
	final Set<DecisionVariable> allWorkDecisionVariables;
	final List<IProcessingItem> items;
	final List<IWorkResource> resources;
	final IWorkSlot workSlot;

	BaseProblem(Set<DecisionVariable> decisionVariables, List<IProcessingItem> items, IWorkSlot workSlot, List<IWorkResource> resources) {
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
	 * Matches across all resources; a null itemId or typeId throws NullPointerException on equals.
	 */
	Set<DecisionVariable> getVariablesItemAndType(final String itemId, final String typeId) {
		return Sets.filter(allWorkDecisionVariables, new Predicate<DecisionVariable>() {
			@Override
			public boolean apply(DecisionVariable decisionVariable) {
				return itemId.equals(decisionVariable.getProcessingItem().getId()) && typeId.equals(decisionVariable.getResourceType().getId());
			}
		});
	}

	/**
	 * Looks the item up by id and returns the positive demand amount recorded for the given type;
	 * an unknown item id makes Optional.get throw IllegalStateException.
	 */
	float getType(String itemId, IResourceType typeId) {
		return RmIdentifiableUtils.tryFindElementWithId(itemId, items).get().getWorkDemand().getPositiveTypeAmounts().get(typeId);
	}

	float getResourceValue(String id) {
		// Availability is read for this problem's slot index only.
		return getResource(id).getRestrictedAvailability(workSlot.getIndex());
	}

	private IWorkResource getResource(String id) {
		// Optional.get throws IllegalStateException when no resource has this id.
		return RmIdentifiableUtils.tryFindElementWithId(id, resources).get();
	}

	abstract Set<DecisionVariable> getLimitedVariablesForResource(String resourceId);

	abstract int getVariableCount();

	/**
	 * Like getVariablesItemAndType, but the variable's resource id must also lie in resourceIds;
	 * an empty set yields an empty view.
	 */
	public Set<DecisionVariable> getVariablesItemTypeResources(final String itemId, final String typeId, final Set<String> resourceIds) {
		return Sets.filter(allWorkDecisionVariables, new Predicate<DecisionVariable>() {
			@Override
			public boolean apply(DecisionVariable decisionVariable) {
				return itemId.equals(decisionVariable.getProcessingItem().getId()) && typeId.equals(decisionVariable.getResourceType().getId()) && resourceIds.contains(decisionVariable.getResource().getId());
			}
		});
	}
}
