/*
 * Holds work demands split by processing stage, keyed in a LinkedHashMap whose insertion order is
 * the stage sequence used by previous and next lookups. The static factories build instances from
 * raw demand maps, nested maps, activities or group assignments, and each ends in
 * tryCreateInstance, which rejects an empty map and derives the demanded resource types. plus and
 * minus never change this instance: they copy the stage map into a TreeMap ordered by
 * ProcessingStageComparator, combine per-stage packages, and copy back into a LinkedHashMap so the
 * comparator order becomes the insertion order.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.processing.ProcessingStageComparator;
import com.alnono.roadmap.scheduling.data.solution.ISingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.ImmutableNonEmptyPosDoublesHashMap;
import com.alnono.util.RmUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation for {@link IAggregatedWorkPackage}
 */
public class AggregatedWorkPackage implements IAggregatedWorkPackage
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AggregatedWorkPackage.class);

    /**
     * Insertion order defines the stage sequence for getSpecifiedStages, getPreviousStage and
     * getNextStage; the constructor stores the given map as it is, without copying.
     */
    private final LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageToWorkDemandMap;
    /**
     * Cached set of resource types across all stages, supplied by the creator rather than
     * recomputed from the map.
     */
    private final Set<IResourceType> demandedResourceTypes;

    /**
     * Package-private and unchecked: callers supply the stage map together with its matching
     * resource types, as tryCreateInstance and plus do.
     */
    AggregatedWorkPackage(LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageToWorkDemandMap,
        Set<IResourceType> demandedResourceTypes)
    {
        this.stageToWorkDemandMap = stageToWorkDemandMap;
        this.demandedResourceTypes = demandedResourceTypes;
    }

    @Override
    public Optional<IProcessingStageWorkPackage> getWorkPackageForStage(IProcessingStage stage)
    {
        return Optional.fromNullable(stageToWorkDemandMap.get(stage));
    }

    @Override
    public Set<IResourceType> getResourceTypes()
    {
        return demandedResourceTypes;
    }

    @Override
    public List<IProcessingStage> getSpecifiedStages()
    {
        // Returns a fresh list, so callers can modify it without touching the stage map or its
        // order.
        return Lists.newArrayList(stageToWorkDemandMap.keySet());
    }

    @Override
    public IImmutableNonEmptyPosDoubleMap<IResourceType> getPositiveTypeAmounts()
    { // make a demand map from all demands
        // Collects every stage's positive amounts into a single map before wrapping it as an
        // immutable non-empty positive map.
        Map<IResourceType, Double> allDemands = Maps.newHashMap();

        for (IProcessingStageWorkPackage stageEntry : stageToWorkDemandMap.values())
        {
            allDemands.putAll(stageEntry.getPositiveTypeAmounts());
        }
        return ImmutableNonEmptyPosDoublesHashMap.tryCreate(allDemands).get();
    }

    @Override
    public Optional<IProcessingStage> getPreviousStage(IProcessingStage stage)
    {
        List<IProcessingStage> stages = Lists.newArrayList(stageToWorkDemandMap.keySet());
        // indexOf gives -1 for an unknown stage and 0 for the first one, and both return absent;
        // with stages [A, B, C], B yields A and A yields absent.
        int stageIndex = stages.indexOf(stage);
        if (stageIndex <= 0)
        {
            return Optional.absent();
        }
        else
        {
            return Optional.of(stages.get(stageIndex - 1));
        }
    }

    @Override
    public Optional<IProcessingStage> getNextStage(IProcessingStage stage)
    {
        List<IProcessingStage> stages = Lists.newArrayList(stageToWorkDemandMap.keySet());
        int stageIndex = stages.indexOf(stage);
        // Absent for an unknown stage (-1) and for the last one; with stages [A, B, C], C has
        // index 2, which equals size - 1, so absent, while B at index 1 yields C.
        if (stageIndex == -1 || stageIndex >= stages.size() - 1)
        {
            return Optional.absent();
        }
        else
        {
            return Optional.of(stages.get(stageIndex + 1));
        }
    }

    @Override
    public IAggregatedWorkPackage plus(IAggregatedWorkPackage summand)
    {
        LOGGER.debug("add aggregated work package: {}", summand);

        // The TreeMap merges both operands in ProcessingStageComparator order, so the result's
        // stage sequence does not depend on which operand listed a stage first.
        SortedMap<IProcessingStage, IProcessingStageWorkPackage> sumMap = Maps.newTreeMap(new ProcessingStageComparator());
        sumMap.putAll(stageToWorkDemandMap);

        List<IProcessingStage> summandStages = summand.getSpecifiedStages();
        for (IProcessingStage stage : summandStages)
        {
            // The stage comes from the summand's own specified stages, so its package is expected
            // to be present for get().
            IProcessingStageWorkPackage workPackage = summand.getWorkPackageForStage(stage).get();
            if (!sumMap.containsKey(stage))
            {
                sumMap.put(stage, workPackage);
            }
            else
            {
                // A stage on both sides is combined through the stage package's plus; a stage
                // found only in the summand is taken over unchanged.
                sumMap.put(stage, workPackage.plus(sumMap.get(stage)));
            }
        }
        LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> newMap = toLinkedHashMap(sumMap);

        // Resource types are the union of both operands' sets; Guava's Sets.union returns a view
        // over the two sets, not a new copy.
        IAggregatedWorkPackage sum =
            new AggregatedWorkPackage(newMap, Sets.union(demandedResourceTypes, summand.getResourceTypes()));
        LOGGER.debug("summed up aggregated work package: {}", sum);

        return sum;
    }

    @Override
    public Optional<IAggregatedWorkPackage> minus(IAggregatedWorkPackage minuend)
    {
        LOGGER.debug("subtract aggregated work package: {}", minuend);

        SortedMap<IProcessingStage, IProcessingStageWorkPackage> orderedNewMap =
            Maps.newTreeMap(new ProcessingStageComparator());
        orderedNewMap.putAll(stageToWorkDemandMap);

        List<IProcessingStage> minuendStages = minuend.getSpecifiedStages();

        for (IProcessingStage stage : minuendStages)
        {
            IProcessingStageWorkPackage workPackage = minuend.getWorkPackageForStage(stage).get();
            if (orderedNewMap.containsKey(stage))
            {
                // Removing first and reinserting only a present result drops a stage whose demand
                // is fully consumed; minuend stages missing here are ignored.
                Optional<IProcessingStageWorkPackage> newPackage = orderedNewMap.remove(stage).minus(workPackage);
                if (newPackage.isPresent())
                {
                    orderedNewMap.put(stage, newPackage.get());
                }
            }
        }
        // Absent when the subtraction consumed the demand of every stage.
        if (orderedNewMap.isEmpty())
        {
            LOGGER.debug("resulting work package is empty");
            return Optional.absent();
        }

        LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> newMap = toLinkedHashMap(orderedNewMap);

        // Unlike plus, the resource types are recomputed from the remaining stages, so types
        // belonging only to removed stages disappear.
        return tryCreateInstance(newMap);
    }

    /**
     * Copies in the sorted map's iteration order, turning comparator order into the insertion
     * order the class relies on.
     */
    private LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> toLinkedHashMap(
        SortedMap<IProcessingStage, IProcessingStageWorkPackage> sumMap)
    {
        LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> newMap = Maps.newLinkedHashMap();
        for (Entry<IProcessingStage, IProcessingStageWorkPackage> entry : sumMap.entrySet())
        {
            newMap.put(entry.getKey(), entry.getValue());
        }
        return newMap;
    }

    @Override
    public String toString()
    {
        return "AggregatedWorkPackage [stageToWorkDemandMap=" + RmUtils.toString(stageToWorkDemandMap) + "]";
    }

    static Optional<IAggregatedWorkPackage> tryCreateInstanceFromDemandMaps(
        Collection<Map<IResourceType, Double>> workMaps, List<IProcessingStage> processingStages)
    {
        LOGGER.debug("create instance");

        // Combines all maps by resource type first, then splits the combined demand across the
        // given stages through RmSchedulingUtils.getStagesToDemandMaps.
        Map<IResourceType, Double> sumMap = RmUtils.addDoublesKeywise(workMaps);
        LinkedHashMap<IProcessingStage, Map<IResourceType, Double>> map =
            RmSchedulingUtils.getStagesToDemandMaps(sumMap, processingStages);
        // make work packages for individual demand maps
        LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageDemandMap = Maps.newLinkedHashMap();
        for (Entry<IProcessingStage, Map<IResourceType, Double>> entry : map.entrySet())
        {
            IProcessingStage stage = entry.getKey();

            Optional<IProcessingStageWorkPackage> stageDemand =
                ProcessingStageWorkPackage.tryCreateFromDemandMap(stage, entry.getValue());
            // A stage whose split demand has no positive amount yields absent and is left out, so
            // the result may cover fewer stages than were given.
            if (stageDemand.isPresent())
            {
                stageDemandMap.put(stage, stageDemand.get());
            }
        }

        return tryCreateInstance(stageDemandMap);
    }

    @Override
    public final int hashCode()
    {
        // Based only on the stage map, matching equals; the cached resource types take no part in
        // identity.
        return new HashCodeBuilder().append(stageToWorkDemandMap).toHashCode();
    }

    @Override
    public final boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (obj instanceof AggregatedWorkPackage == false)
        {
            return false;
        }

        final AggregatedWorkPackage other = (AggregatedWorkPackage) obj;
        return new EqualsBuilder().
        // obj fields
            append(this.stageToWorkDemandMap, other.stageToWorkDemandMap).isEquals();

    }

    /**
     * Creates instance. Returns absent if the stage to work demand map is empty
     *
     * @param stageToWorkDemandMap has strictly positive work
     * @return instance or absent
     */
    public static Optional<IAggregatedWorkPackage> tryCreateInstance(
        LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageToWorkDemandMap)
    {
        LOGGER.debug("create instance for stage demand: {}", RmUtils.toString(stageToWorkDemandMap));

        // An empty map returns absent, so every instance created here holds at least one stage.
        if (stageToWorkDemandMap.isEmpty())
        {
            LOGGER.debug("empty demand map");
            return Optional.absent();
        }

        // Resource types are derived from the stage packages themselves, keeping the cached set in
        // line with the map.
        Set<IResourceType> resourceTypes =
            RmSchedulingUtils.getMergedResourceTypes(stageToWorkDemandMap.values());

        IAggregatedWorkPackage instance = new AggregatedWorkPackage(stageToWorkDemandMap, resourceTypes);
        LOGGER.debug("created instance: {}", instance);

        return Optional.of(instance);
    }

    /**
     * Transforms nested maps into corresponding work packages. Skips the stage if no work is demanded by it
     *
     * @param values the nested demand map
     * @param stages the processing stages
     * @return the work packages
     */
    public static Optional<IAggregatedWorkPackage> tryCreateInstanceFromNestedDemandMaps(
        Collection<Map<IMutableResource, Map<IResourceType, Double>>> values, List<IProcessingStage> stages)
    {
        List<Map<IResourceType, Double>> maps = Lists.newArrayList();
        // Only the inner per-resource-type maps are kept; the outer IMutableResource keys are
        // discarded before summing.
        for (Map<?, Map<IResourceType, Double>> map : values)
        {
            maps.addAll(map.values());
        }

        return tryCreateInstanceFromDemandMaps(maps, stages);
    }

    /**
     * Creates aggregated work package from activities
     *
     * @param activities non null list
     * @return the work package, absent if activity list is empty
     */
    public static Optional<IAggregatedWorkPackage> tryCreateInstanceFromActivities(List<IActivity> activities)
    {
        Preconditions.checkNotNull(activities, "activities must not be null");
        LOGGER.debug("create aggregated work package from activities: {}", Joiner.on(",").join(activities));

        // Empty input returns absent at once; tryCreateInstance would also return absent for the
        // resulting empty map.
        if (activities.isEmpty())
        {
            return Optional.absent();
        }

        LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageToWorkDemandMap = Maps.newLinkedHashMap();
        for (IActivity activity : activities)
        {
            // Each activity is itself a stage work package and serves as the value. When two
            // activities share a stage, the later one replaces the earlier one while the stage
            // keeps its first insertion position.
            stageToWorkDemandMap.put(activity.getProcessingStage(), activity);
        }

        return tryCreateInstance(stageToWorkDemandMap);
    }

    /**
     * Creates work package from work assignments
     *
     * @param groupAssignments the group assignments
     * @return work package
     */
    public static Optional<IAggregatedWorkPackage> tryCreateInstance(
        Collection<ISingleResourceGroupAssignment> groupAssignments)
    {
        LOGGER.debug("create instance from group assignments: {}", Joiner.on(",").join(groupAssignments));

        if (groupAssignments.isEmpty())
        {
            return Optional.absent();
        }

        // Sorted by ProcessingStageComparator so the resulting LinkedHashMap lists stages in
        // comparator order.
        SortedMap<IProcessingStage, Map<IResourceType, Double>> sumMap =
            Maps.newTreeMap(new ProcessingStageComparator());

        for (ISingleResourceGroupAssignment groupAssignment : groupAssignments)
        {
            Set<IWorkAssignment> workAssignments = groupAssignment.getWorkAssignments();
            for (IWorkAssignment assignment : workAssignments)
            {
                IProcessingStage stage = assignment.getProcessingStage();
                // Creates the per-stage map the first time a stage appears, so each stage has one
                // accumulator shared by all its assignments across every group.
                if (!sumMap.containsKey(stage))
                {
                    Map<IResourceType, Double> empty = Maps.newHashMap();
                    sumMap.put(stage, empty);
                }

                double amount = assignment.getAssignedWorkUnits();
                IResourceType resourceType = assignment.getResourceType();
                Map<IResourceType, Double> stageMap = sumMap.get(stage);
                // Work units of the same stage and resource type from different assignments are
                // accumulated into one entry by RmUtils.addDoublesKeywise.
                RmUtils.addDoublesKeywise(stageMap, resourceType, amount);
            }
        }

        LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageDemands = Maps.newLinkedHashMap();
        for (Entry<IProcessingStage, Map<IResourceType, Double>> demandEntry : sumMap.entrySet())
        {
            Optional<IProcessingStageWorkPackage> stagePackage =
                ProcessingStageWorkPackage.tryCreateFromDemandMap(demandEntry.getKey(), demandEntry.getValue());
            // A stage whose accumulated units yield no positive demand is dropped before the
            // aggregate is created.
            if (stagePackage.isPresent())
            {
                stageDemands.put(demandEntry.getKey(), stagePackage.get());
            }
        }

        return tryCreateInstance(stageDemands);
    }

}
