/*
 * Computes a work item's total estimate in its current or original form. When recursion is on, it
 * descends to the leaf items and adds up their estimate blocks. Each leaf's block comes from the
 * item itself when it is an IEstimationEnrichedWorkItem, and otherwise from the estimate
 * persistence, looked up by item id. A block's value is its total entry when present; failing
 * that, it is built from per-stage entries, with a stage that has no entry falling back to its
 * skills' entries. computeEstimates wraps this and adds an original figure only when the item or
 * some descendant is flagged as having original estimates.
 */
package com.alnono.roadmap.common.utils.estimate;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IEstimateBlock;
import com.alnono.roadmap.common.data.entities.workitems.IEstimationEnrichedWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;

import java.util.List;
import java.util.Map;

public class EstimateUtil
{
    public enum EstimateType
    {
        CURRENT,
        ORIGINAL
    }

    private static final Log LOGGER = Log.with(EstimateUtil.class);

    private final PortfolioEstimatePersistence estimatePersistence;

    public EstimateUtil(PortfolioEstimatePersistence estimatePersistence)
    {
        this.estimatePersistence = estimatePersistence;
    }

    /**
     * Calculates the total estimate: if a stage is given, the stage total is used,
     * otherwise the sum over all stages.
     *
     * @param stage            the stage to calculate the estimate for, can be absent
     */
    public Double getTotalEstimate(IWorkItem workItem, EstimateType estimateType, List<IStage> stages, Map<String, Double> stagePercentages, Optional<IStage> stage, boolean recursive) throws Exception
    {
        // Recursion applies only to items with at least one child; a parent's own estimates are
        // then ignored and the result is the sum of its children's results. Null or empty children
        // send the item to the leaf branch.
        if (recursive && workItem.getChildren() != null && workItem.getChildren().size() > 0)
        {
            Double retVal = 0.0;

            for (IWorkItem child : workItem.getChildren())
            {
                retVal += getTotalEstimate(child, estimateType, stages, stagePercentages, stage, recursive);
            }

            return retVal;
        }
        else
        {
            IEstimateBlock estimates;

            // Enriched items carry their estimates already loaded, so persistence is queried only
            // for plain work items.
            if (workItem instanceof IEstimationEnrichedWorkItem)
            {
                IEstimationEnrichedWorkItem niceWorkItem = ((IEstimationEnrichedWorkItem) workItem);
                estimates = (estimateType == EstimateType.CURRENT) ? niceWorkItem.getCurrentEstimates() : niceWorkItem.getOriginalEstimates();
            }
            else
            {
                estimates = (estimateType == EstimateType.CURRENT) ? estimatePersistence.getCurrentEstimates(workItem.getId()) : estimatePersistence.getOriginalEstimates(workItem.getId());
            }

            if (stage.isPresent())
            {
                // When a stage is given, only that stage's share is returned and the stages list
                // plays no part.
                return getStageEstimateSum(stage.get(), estimates, stagePercentages);
            }

            // Without a stage, every stage in the list is summed, and stagePercentages is not
            // consulted.
            return getTotalEstimateSum(estimates, stages);
        }
    }

    /**
     * The returned map always holds CURRENT and holds ORIGINAL only when hasOriginalEstimates
     * succeeds. Both figures use the same stage, stage list, percentages and recursion flag, so
     * they stay comparable.
     */
    public Map<EstimateType, Double> computeEstimates(IWorkItem workItem, Optional<IStage> stage, List<IStage> stages, Map<String, Double> stagePercentages, boolean recursive) throws Exception
    {
        Map<EstimateType, Double> retVal = Maps.newHashMap();
        LOGGER.info("Computing estimates...");

        if (hasOriginalEstimates(workItem))
        {
            Double remainingEstimate = getTotalEstimate(workItem, EstimateType.CURRENT, stages, stagePercentages, stage, recursive);
            Double originalEstimate = getTotalEstimate(workItem, EstimateType.ORIGINAL, stages, stagePercentages, stage, recursive);

            retVal.put(EstimateType.ORIGINAL, originalEstimate);
            retVal.put(EstimateType.CURRENT, remainingEstimate);
        }
        else
        {
            Double currentEstimate = getTotalEstimate(workItem, EstimateType.CURRENT, stages, stagePercentages, stage, recursive);
            retVal.put(EstimateType.CURRENT, currentEstimate);
        }

        return retVal;
    }

    /**
     * Depth-first search that stops at the first flagged item. It walks descendants whether or not
     * the estimate call is recursive.
     */
    private static boolean hasOriginalEstimates(IWorkItem item)
    {
        if (item.getHasOriginalEstimates())
        {
            // self
            return true;
        }

        // leaf nodes which are not original can return earlier, no reason to go over children
        if (item.getChildren() != null)
        {
            for (IWorkItem child : item.getChildren())
            {
                if (hasOriginalEstimates(child))
                {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * A total entry in the block wins outright. Otherwise, each stage adds its stage entry or,
     * only when it has none, its skill entries, so a stage and its skills are never both counted.
     * Example: stage A has entry 3, and stage B has no entry but skills x=2 and y=1, giving
     * 3+2+1=6.
     */
    public static Double getTotalEstimateSum(IEstimateBlock estimates, List<IStage> stages)
    {
        if (estimates.getTotal().isPresent())
        {
            return estimates.getTotal().get().getEstimate();
        }

        double retVal = 0;

        for (IStage stageEntry : stages)
        {
            Optional<IEstimate> estimateOnStage = estimates.getEstimateForStage(stageEntry.getId());

            if (estimateOnStage.isPresent())
            {
                retVal += estimateOnStage.get().getEstimate();
            }
            else if (stageEntry.getSkills() != null && stageEntry.getSkills().size() > 0)
            {
                for (ISkill skill : stageEntry.getSkills())
                {
                    Optional<IEstimate> estimateOnSkill = estimates.getEstimateForSkill(skill.getId());
                    if (estimateOnSkill.isPresent())
                    {
                        retVal += estimateOnSkill.get().getEstimate();
                    }
                }
            }

        }

        return retVal;
    }

    public static Double getStageEstimateSum(IStage stage, IEstimateBlock estimates, Map<String, Double> stagePercentages)
    {
        if (estimates.getTotal().isPresent())
        {
            // The block total is scaled by the stage's fraction: a total of 10 with 0.3 gives 3.0.
            // The map must hold the stage id, because unboxing a missing value throws
            // NullPointerException.
            return estimates.getTotal().get().getEstimate() * stagePercentages.get(stage.getId());
        }

        Optional<IEstimate> estimateOnStage = estimates.getEstimateForStage(stage.getId());

        if (estimateOnStage.isPresent())
        {
            return estimateOnStage.get().getEstimate();
        }
        else if (stage.getSkills() != null && stage.getSkills().size() > 0)
        {
            Double retVal = 0.0;

            for (ISkill skill : stage.getSkills())
            {
                Optional<IEstimate> estimateOnSkill = estimates.getEstimateForSkill(skill.getId());

                if (estimateOnSkill.isPresent())
                {
                    retVal += estimateOnSkill.get().getEstimate();
                }
            }

            return retVal;
        }

        // A stage with neither a stage entry nor any skills contributes zero.
        return 0.0;
    }
}
