package com.alnono.roadmap.scheduling.data.work;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.processing.ProcessingStageComparator;
import com.alnono.roadmap.scheduling.data.solution.ISingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.LogUtil;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.collection.ImmutableNonEmptyPositiveTroveMap;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Standard work package representation. It aggregates work demands from different processing stages (i.e. the work
 * package has sub work packages for each stage for which it contains load demands). The order of created work packages
 * is maintained by using a linked map.
 * 
 */
public class AggregatedWorkPackage implements IAggregatedWorkPackage
{

    private static final Log LOGGER = Log.with(AggregatedWorkPackage.class);

    /**
     * Maps the processing stages to their respective work packages.
     */
    private final LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageToWorkDemandMap;

    private final Set<IResourceType> demandedResourceTypes;

    /**
     * Per-type totals over all stages, computed once at creation from the stage map.
     */
    private final ImmutableNonEmptyPositivePrimitivesMap<IResourceType> positiveTypeAmounts;

    /**
     * Package-private, so instances come from the tryCreate factories, which never pass an empty
     * map. The map is kept by reference, while resource types and totals are fixed here, so later
     * changes to the map would not reach them.
     */
    AggregatedWorkPackage(LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageToWorkDemandMap,
            Set<IResourceType> demandedResourceTypes,
            ImmutableNonEmptyPositivePrimitivesMap<IResourceType> positiveTypeAmounts)
    {
        this.stageToWorkDemandMap = stageToWorkDemandMap;
        this.demandedResourceTypes = demandedResourceTypes;
        this.positiveTypeAmounts = positiveTypeAmounts;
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
        // A new list on each call, so callers cannot change the key set. The order is the map's
        // insertion order.
        return Lists.newArrayList(stageToWorkDemandMap.keySet());
    }

    @Override
    public ImmutableNonEmptyPositivePrimitivesMap<IResourceType> getPositiveTypeAmounts()
    {
        return positiveTypeAmounts;
    }

    @Override
    public Optional<IProcessingStage> getPreviousStage(IProcessingStage stage)
    {
        List<IProcessingStage> stages = Lists.newArrayList(stageToWorkDemandMap.keySet());
        // indexOf gives -1 for an unknown stage and 0 for the first one, and both yield absent.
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

        // Absent for an unknown stage (-1) and for the last stage, which has no successor.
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
    public float getDemand()
    {
        // Sum over all types of all stages. For example, {t1: 3, t2: 4} gives 7.
        return positiveTypeAmounts.getValueSum();
    }

    @Override
    public String toString()
    {
        return "AggregatedWorkPackage [stageToWorkDemandMap=" + RmUtils.toString(stageToWorkDemandMap) + "]";
    }

    @Override
    public final int hashCode()
    {
        // Hash and equality use only the stage map, since the resource types and totals are
        // derived from it.
        return new HashCodeBuilder().append(stageToWorkDemandMap).toHashCode();
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof AggregatedWorkPackage))
        {
            return false;
        }
        AggregatedWorkPackage other = (AggregatedWorkPackage) obj;

        return new EqualsBuilder().append(this.stageToWorkDemandMap, other.stageToWorkDemandMap).isEquals();
    }

    /**
     * Creates an instance from a list of activities. <em>Note:</em> if multiple activities in the same stage, only the
     * last entry will be used!
     * 
     * @param activities the list of activities that have to be processed
     * @return a maximum work package or an absent value in case of invalid input arguments (e.g. no entries in the
     * demand map)
     */
    public static Optional<IAggregatedWorkPackage> tryCreateInstanceFromActivities(List<IActivity> activities)
    {
        Preconditions.checkNotNull(activities, "activities must not be null");
        LogUtil.debugCollection(LOGGER, "create aggregated work package from activities: %s", activities);

        if (activities.isEmpty())
        {
            return Optional.absent();
        }

        LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageToWorkDemandMap = Maps.newLinkedHashMap();
        for (IActivity activity : activities)
        {
            // A later activity for the same stage replaces the earlier value, but the key keeps
            // its first position in the linked map.
            stageToWorkDemandMap.put(activity.getProcessingStage(), activity);
        }

        return tryCreateInstance(stageToWorkDemandMap);
    }

    /**
     * Creates an instance for the specified work demand distribution.
     * 
     * @param stageToWorkDemandMap the demand for every processing stage
     * @return a maximum work package or an absent value in case of invalid input arguments (e.g. no entries in the
     * demand map)
     */
    public static Optional<IAggregatedWorkPackage> tryCreateInstance(
            LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageToWorkDemandMap)
    {
        LogUtil.debug(LOGGER, "create instance for stage demand: %s", RmUtils.toString(stageToWorkDemandMap));

        // empty demand map
        if (stageToWorkDemandMap.isEmpty())
        {
            LogUtil.debug(LOGGER, "empty demand map");
            return Optional.<IAggregatedWorkPackage> absent();
        }

        // Resource types are merged from every stage package, so each type appears once.
        Set<IResourceType> resourceTypes = RmSchedulingUtils.getMergedResourceTypes(stageToWorkDemandMap.values());
        IAggregatedWorkPackage instance = new AggregatedWorkPackage(stageToWorkDemandMap, resourceTypes,
                init(stageToWorkDemandMap));
        LogUtil.debug(LOGGER, "created instance: %s", instance);
        return Optional.of(instance);
    }

    /**
     * Aggregates a set of group assignments into a single work package.
     * 
     * @param groupAssignments a set of assignments
     * @return an aggregate or an absent value if no input assignments (or only assignments with invalid work
     * assignments, i.e. no positive work amounts) are provided
     */
    public static Optional<IAggregatedWorkPackage> tryCreateInstance(
            Collection<ISingleResourceGroupAssignment> groupAssignments)
    {
        LogUtil.debugCollection(LOGGER, "create instance from group assignments: %s", groupAssignments);

        // An empty collection yields absent. A null collection throws here.
        if (groupAssignments.isEmpty())
        {
            return Optional.absent();
        }

        // sum per stage
        SortedMap<IProcessingStage, MutablePositivePrimitivesMap<IResourceType>> sumMap = Maps.newTreeMap(
                new ProcessingStageComparator());
        // The tree map orders stages by ProcessingStageComparator, not by input order, and that
        // order is carried into the linked map below. Stages the comparator treats as equal share
        // one entry.
        for (ISingleResourceGroupAssignment groupAssignment : groupAssignments)
        {
            Set<IWorkAssignment> workAssignments = groupAssignment.getWorkAssignments();
            for (IWorkAssignment assignment : workAssignments)
            {
                IProcessingStage stage = assignment.getProcessingStage();
                if (!sumMap.containsKey(stage))
                {
                    MutablePositivePrimitivesMap<IResourceType> empty = RmCollectionUtils.newMutablePositiveMap();
                    sumMap.put(stage, empty);
                }

                float amount = assignment.getAssignedWorkUnits();
                IResourceType resourceType = assignment.getResourceType();
                MutablePositivePrimitivesMap<IResourceType> stageMap = sumMap.get(stage);
                // Amounts for the same stage and type add up. For example, 2.0 and 3.0 give 5.0.
                stageMap.add(resourceType, amount);
            }
        }

        // create stage packages and add entries to the overall package
        LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageDemands = Maps.newLinkedHashMap();
        for (Map.Entry<IProcessingStage, MutablePositivePrimitivesMap<IResourceType>> demandEntry : sumMap.entrySet())
        {
            Optional<IProcessingStageWorkPackage> stagePackage = ProcessingStageWorkPackage.tryCreateFromDemandMap(
                    demandEntry.getKey(), demandEntry.getValue());
            // Stages with no positive sum are dropped. If every stage is dropped, the empty map
            // makes the call below return absent.
            if (stagePackage.isPresent())
            {
                stageDemands.put(demandEntry.getKey(), stagePackage.get());
            }
        }

        return tryCreateInstance(stageDemands);
    }

    /**
     * Merges per-type amounts across stages. For example, stage A {t1: 2} and stage B {t1: 1, t2:
     * 4} give {t1: 3, t2: 4}.
     */
    private static ImmutableNonEmptyPositivePrimitivesMap<IResourceType> init(
            LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageToWorkDemandMap)
    {
        // init the amount map
        MutablePositivePrimitivesMap<IResourceType> allDemands = RmCollectionUtils.newMutablePositiveMap();
        for (IProcessingStageWorkPackage stageEntry : stageToWorkDemandMap.values())
        {
            allDemands.add(stageEntry.getPositiveTypeAmounts());
        }

        // get() throws if the merged map has no positive entry, so the stage packages passed in
        // must carry at least one positive amount between them.
        return ImmutableNonEmptyPositiveTroveMap.tryCreate(allDemands).get();
    }

}
