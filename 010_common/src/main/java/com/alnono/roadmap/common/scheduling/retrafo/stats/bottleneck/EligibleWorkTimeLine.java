/*
 * Answers how much work of each resource type is eligible at one time step for one resource group
 * by reading step functions held in two maps given at construction. A query starts from the
 * general functions and then adds those keyed by the queried group. The end time is stored as
 * given and only returned by getEndTime.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Map;

/**
 * Eligible work per resource type and time step, made of general functions that apply to every resource group and
 * functions restricted to single resource groups.
 */
public class EligibleWorkTimeLine implements IEligibleWorkTimeLine {

	/**
	 * Both maps are kept as passed, not copied, so changes the caller makes to them afterwards
	 * show up in later queries.
	 */
	private final Map<IResourceType, IBoundedDiscreteStepFunction> generalEligibilityFunctions;
	/**
	 * Keyed first by resource group, then by resource type.
	 */
	private final Map<IResourceGroup, Map<IResourceType, IBoundedDiscreteStepFunction>> restrictedEligibilityFunctions;
	private final int endTime;

	public EligibleWorkTimeLine(Map<IResourceType, IBoundedDiscreteStepFunction> waitingTypeFunctions,
			Map<IResourceGroup, Map<IResourceType, IBoundedDiscreteStepFunction>> restrictedEligibilityFunctions,
			int endTime) {
		this.generalEligibilityFunctions = waitingTypeFunctions;
		this.restrictedEligibilityFunctions = restrictedEligibilityFunctions;
		this.endTime = endTime;
	}

	@Override
	public PositivePrimitivesMap<IResourceType> getEligibleWorkForTimeAndResourceGroup(int timeStep,
			IResourceGroup resourceGroup) {

		// Sized for the general types only; restricted types not among them are added later in the
		// same call.
		MutablePositivePrimitivesMap<IResourceType> eligible = RmCollectionUtils
				.newMutablePositiveMap(this.generalEligibilityFunctions.size());

		for (Map.Entry<IResourceType, IBoundedDiscreteStepFunction> typeFunctionEntry : this.generalEligibilityFunctions
				.entrySet()) {
			IResourceType type = typeFunctionEntry.getKey();
			IBoundedDiscreteStepFunction eligibilityFunction = typeFunctionEntry.getValue();
			// A time step past a function's bound gives absent, and that type is then left out of
			// the result rather than set to 0: step 10 against a function of bound 8 adds nothing.
			Optional<Float> eligibleAmount = eligibilityFunction.getAt(timeStep);
			if (eligibleAmount.isPresent()) {
				eligible.put(type, eligibleAmount.get());
			}
		}

		// restricted amounts of the queried group are added on top of the general amounts
		if (this.restrictedEligibilityFunctions.containsKey(resourceGroup)) {
			Map<IResourceType, IBoundedDiscreteStepFunction> restrictedWaitingsFunctions = this.restrictedEligibilityFunctions
					.get(resourceGroup);
			for (Map.Entry<IResourceType, IBoundedDiscreteStepFunction> functionEntry : restrictedWaitingsFunctions
					.entrySet()) {
				IBoundedDiscreteStepFunction function = functionEntry.getValue();
				// The same bound rule applies, so a restricted function shorter than the queried
				// step contributes nothing.
				Optional<Float> eligibleAmount = function.getAt(timeStep);
				if (eligibleAmount.isPresent()) {
					IResourceType type = functionEntry.getKey();
					eligible.add(type, eligibleAmount.get());
				}
			}
		}

		return eligible;
	}

	@Override
	public int getEndTime() {
		return this.endTime;
	}

}
