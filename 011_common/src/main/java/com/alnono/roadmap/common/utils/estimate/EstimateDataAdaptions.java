package com.alnono.roadmap.common.utils.estimate;

import com.google.common.base.Objects;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

class EstimateDataAdaptions
{

	public static interface NodeAdaptionFunction
	{
		void adaptSubNodes(EstimateData node, double targetValue);
	}

	public static void storeStageValues(EstimateData parentNode, Map<String, Double> changes)
	{
		for (EstimateData node : parentNode.getSubEstimates())
		{
			changes.put(node.getId(), node.getSelfValue());
		}
	}

	public static void adaptProportionally(List<EstimateData> nodes, double targetValue, Map<String, Double> changes, @Nullable NodeAdaptionFunction nextLevelFunction)
	{
		for (EstimateData node : nodes)
		{
			// Each node gets its share of the target, e.g. 0.25 of 8 gives 2.
			double nodeTargetValue = node.getPercentOfSum() * targetValue;
			setNodeValue(node, nodeTargetValue, changes, nextLevelFunction);
		}
	}

	public static void decrementNodeByNode(EstimateData parentNode, double targetValue, Map<String, Double> changes,
			@Nullable NodeAdaptionFunction nextLevelFunction)
	{
		// Amount to remove from the sub-nodes, taken in order; e.g. sum 10 and target 6 means 4 to
		// remove.
		double remainingEstimateToReduce = parentNode.getSum() - targetValue;
		for (EstimateData node : parentNode.getSubEstimates())
		{
			double currentNodeValue = (Double) Objects.firstNonNull(node.getSelfValue(), node.getSum());
			// Clamped at 0 so no node goes negative; what a node cannot absorb carries over, e.g.
			// nodes 3 and 7 minus 4 become 0 and 6.
			double targetNodeValue = Math.max(0, currentNodeValue - remainingEstimateToReduce);

			setNodeValue(node, targetNodeValue, changes, nextLevelFunction);

			remainingEstimateToReduce -= (currentNodeValue - targetNodeValue);
			// Once nothing remains, later nodes would get their own value and record no change, so
			// stopping early skips them.
			if (remainingEstimateToReduce == 0)
			{
				break;
			}
		}
	}

	public static void setNodesToValues(List<EstimateData> nodes, Map<String, Double> valuePerItem, Map<String, Double> changes,
			@Nullable NodeAdaptionFunction nextLevelFunction)
	{
		for (EstimateData node : nodes)
		{
			Double value = valuePerItem.get(node.getId());
			// Nodes without an entry in valuePerItem keep their value.
			if (value != null)
			{
				setNodeValue(node, value, changes, nextLevelFunction);
			}
		}
	}

	/**
	 * Applies the algorithm to store changes, or continue on the next level
	 * 
	 * @param node
	 *            the node visited
	 * @param targetValue
	 *            the target value to assign to all nodes in the underlying hierarchy
	 * @param changes
	 *            the map collecting intermediate changes
	 * @param nextLevelFunction
	 *            the function to use on the next level
	 */
	private static void setNodeValue(EstimateData node, double targetValue, Map<String, Double> changes, @Nullable NodeAdaptionFunction nextLevelFunction)
	{
		// A node with a self value is a leaf. Only leaves whose value actually changes are
		// recorded. Other nodes are passed down, or left alone when no next-level function is
		// given.
		if (node.getSelfValue() != null)
		{
			// reached leaf level
			if (node.getSelfValue() != targetValue)
			{
				changes.put(node.getId(), targetValue);
			}
		}
		else
		{
			// not yet reached leaf level
			if (nextLevelFunction != null)
			{
				nextLevelFunction.adaptSubNodes(node, targetValue);
			}
		}
	}

}
