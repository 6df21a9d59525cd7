/*
 * Holds an item's remaining work as an insertion-ordered map from processing stage to a mutable
 * per-stage demand, and lets callers subtract finished work from it. The two createInstance
 * factories build it in one of two ways: from a single aggregated package, keeping its stage
 * order, or by merging many packages. When merging, stage packages are grouped by stage index in
 * ascending order and each group is combined into one stage demand. decrease drops a stage entry
 * once its demand is empty, so getSpecifiedStages, isEmpty and getDemand then cover only stages
 * with demand left. toImmutable hands out a read-only view over the same map, so the view follows
 * later decreases.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.LogUtil;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public class MutableAggregatedWorkPackage implements IMutableAggregatedWorkPackage
{

    private static final Log LOGGER = Log.with(MutableAggregatedWorkPackage.class);

    /**
     * Keys stay in the order the factory inserted them. A stage that a decrease leaves empty is
     * removed from the map.
     */
    private final LinkedHashMap<IProcessingStage, MutableStageWorkPackage> stageToPositiveResourceDemandsMap;

    /**
     * The map is stored, not copied, and is mutated in place by decrease.
     */
    MutableAggregatedWorkPackage(LinkedHashMap<IProcessingStage, MutableStageWorkPackage> stageToPositiveResourceDemandsMap)
    {
        this.stageToPositiveResourceDemandsMap = stageToPositiveResourceDemandsMap;
    }

    @Override
    public void decrease(IAggregatedWorkPackage minuend)
    {
        Preconditions.checkNotNull(minuend, "work package must not be null");
        LogUtil.debug(LOGGER, "decrease with work package: %s", minuend);

        // Applies the minuend stage by stage. Every stage it lists must return a package from
        // getWorkPackageForStage, or get() throws.
        List<IProcessingStage> stages = minuend.getSpecifiedStages();
        for (IProcessingStage stage : stages) {
            IProcessingStageWorkPackage workPackageForStage = minuend.getWorkPackageForStage(stage).get();
            decrease(workPackageForStage);
        }
    }

    @Override
    public void decrease(IProcessingStageWorkPackage stageWorkPackage)
    {
        Preconditions.checkNotNull(stageWorkPackage, "stage work package must not be null");
        LogUtil.debug(LOGGER, "decrease with stage work package: %s", stageWorkPackage);

        IProcessingStage processingStage = stageWorkPackage.getProcessingStage();
        PositivePrimitivesMap<IResourceType> minusAmounts = stageWorkPackage.getPositiveTypeAmounts();
        // The stage must still be held here: for an unknown or already removed stage, get returns
        // null and the next call fails with a NullPointerException.
        MutableStageWorkPackage stageDemands = stageToPositiveResourceDemandsMap.get(processingStage);
        stageDemands.decrease(minusAmounts);

        // Dropping an emptied stage keeps isEmpty, getSpecifiedStages and the wrapper's
        // previous/next navigation limited to stages with remaining demand.
        if (stageDemands.isEmpty()) {
            stageToPositiveResourceDemandsMap.remove(processingStage);
        }
        LogUtil.debug(LOGGER, "new stage demands: %s", stageDemands);
    }

    @Override
    public float getWorkAmountForStage(IProcessingStage stage)
    {
        Preconditions.checkNotNull(stage, "processing stage must not be null");
        LogUtil.debug(LOGGER, "get work amount for stage: %s", stage);

        MutableStageWorkPackage stagePackage = stageToPositiveResourceDemandsMap.get(stage);
        // A stage that was never specified or was already fully decreased has no entry and counts
        // as zero work.
        if (stagePackage == null) {
            LogUtil.debug(LOGGER, "no demand for stage: %s - return 0", stage);
            return 0f;
        }
        else {
            float stageAmount = stagePackage.getAmount();
            LogUtil.debug(LOGGER, "return stage amount: %s", stageAmount);
            return stageAmount;
        }
    }

    @Override
    public boolean isEmpty()
    {
        return stageToPositiveResourceDemandsMap.isEmpty();
    }

    @Override
    public List<IProcessingStage> getSpecifiedStages()
    {
        // Returns a new list in map order, so callers may change the list without affecting this
        // package.
        return Lists.newArrayList(stageToPositiveResourceDemandsMap.keySet());
    }

    @Override
    public Optional<MutableStageWorkPackage> getWorkPackageForStage(IProcessingStage stage)
    {
        // Hands out the live mutable stage package, so changes made to it change this package's
        // demand.
        return Optional.fromNullable(stageToPositiveResourceDemandsMap.get(stage));
    }

    @Override
    public IAggregatedWorkPackage toImmutable()
    {
        // The wrapper reads this object's map on every call, so it shows decreases made after
        // toImmutable returned.
        return new ImmutableWrapper(this);
    }

    @Override
    public float getDemand()
    {
        // Sums getAmount over the remaining stages and gives 0 when none are left. For example,
        // stage amounts 3 and 4.5 give 7.5.
        float sum = 0;
        for (MutableStageWorkPackage stageWorkPackage : stageToPositiveResourceDemandsMap.values()) {
            sum += stageWorkPackage.getAmount();
        }
        return sum;
    }

    public static MutableAggregatedWorkPackage createInstance(IAggregatedWorkPackage aggregatedWork)
    {
        Preconditions.checkNotNull(aggregatedWork, "aggregated work package must not be null");
        LogUtil.debug(LOGGER, "create new mutable work package for: %s", aggregatedWork);

        LinkedHashMap<IProcessingStage, MutableStageWorkPackage> positiveResourceDemandsMap = Maps.newLinkedHashMap();
        List<IProcessingStage> specifiedStages = aggregatedWork.getSpecifiedStages();
        // Each listed stage is rebuilt as a new mutable stage demand in the source's stage order.
        // get() requires every listed stage to have a package.
        for (IProcessingStage processingStage : specifiedStages) {
            IProcessingStageWorkPackage workPackageForStage = aggregatedWork.getWorkPackageForStage(processingStage).get();
            MutableStageWorkPackage mutableAggregatedWorkPackage = MutableStageWorkPackageMapImpl.createInstance(workPackageForStage);
            positiveResourceDemandsMap.put(processingStage, mutableAggregatedWorkPackage);
        }

        MutableAggregatedWorkPackage instance = new MutableAggregatedWorkPackage(positiveResourceDemandsMap);
        LogUtil.debug(LOGGER, "created new instance: %s", instance);
        return instance;
    }

    public static IMutableAggregatedWorkPackage createInstance(Collection<IAggregatedWorkPackage> workPackages)
    {
        // stages ordered by their index
        Map<IProcessingStage, Set<IProcessingStageWorkPackage>> stageToWorkPackageMap = Maps.newTreeMap(new Comparator<IProcessingStage>()
        {
            @Override
            public int compare(IProcessingStage o1, IProcessingStage o2)
            {
                // Ascending index order: stages with indices 2, 0, 1 are keyed as 0, 1, 2.
                return compare(o1.getIndex(), o2.getIndex());
            }

            private int compare(int x, int y)
            {
                return (x < y) ? -1 : ((x == y) ? 0 : 1);
            }
        });

        // Groups the stage work of every package under its stage. An empty collection gives an
        // empty aggregated package.
        for (IAggregatedWorkPackage workPackage : workPackages) {
            List<IProcessingStage> stages = workPackage.getSpecifiedStages();
            for (IProcessingStage stage : stages) {
                RmUtils.addToKeyedSets(stageToWorkPackageMap, stage, workPackage.getWorkPackageForStage(stage).get());
            }
        }

        // The ascending index order of the TreeMap carries over into the LinkedHashMap and fixes
        // the stage order used by navigation later.
        LinkedHashMap<IProcessingStage, MutableStageWorkPackage> map = create(stageToWorkPackageMap);
        MutableAggregatedWorkPackage mutableAggregatedWorkPackage = new MutableAggregatedWorkPackage(map);
        return mutableAggregatedWorkPackage;
    }

    private static LinkedHashMap<IProcessingStage, MutableStageWorkPackage> create(Map<IProcessingStage, Set<IProcessingStageWorkPackage>> m)
    {
        LinkedHashMap<IProcessingStage, MutableStageWorkPackage> linkedMap = Maps.newLinkedHashMap();
        // Each stage's set is merged into one stage demand, and entries keep the sorted iteration
        // order.
        for (Map.Entry<IProcessingStage, Set<IProcessingStageWorkPackage>> entry : m.entrySet()) {
            linkedMap.put(entry.getKey(), MutableStageWorkPackageMapImpl.createInstance(entry.getValue()));
        }
        return linkedMap;
    }

    /**
     * Read-only view with no mutators. It shares the wrapped object's map, so reads always show
     * current demand.
     */
    class ImmutableWrapper implements IAggregatedWorkPackage
    {

        private final MutableAggregatedWorkPackage wrapped;

        ImmutableWrapper(MutableAggregatedWorkPackage wrapped)
        {
            this.wrapped = wrapped;
        }

        @Override
        public List<IProcessingStage> getSpecifiedStages()
        {
            return wrapped.getSpecifiedStages();
        }

        @Override
        public Optional<IProcessingStageWorkPackage> getWorkPackageForStage(IProcessingStage stage)
        {
            // Returns the live stage package, typed as the read-only interface.
            return Optional.fromNullable(wrapped.stageToPositiveResourceDemandsMap.get(stage));
        }

        @Override
        public Optional<IProcessingStage> getPreviousStage(IProcessingStage stage)
        {
            // Reads the enclosing instance's map, which toImmutable makes the same object as
            // wrapped. For [A, B, C], the previous stage of B is A; index 0 (first stage) and -1
            // (stage not held) both give absent.
            List<IProcessingStage> stages = Lists.newArrayList(stageToPositiveResourceDemandsMap.keySet());
            int stageIndex = stages.indexOf(stage);
            if (stageIndex <= 0) {
                return Optional.absent();
            }

            return Optional.of(stages.get(stageIndex - 1));
        }

        @Override
        public Optional<IProcessingStage> getNextStage(IProcessingStage stage)
        {
            List<IProcessingStage> stages = Lists.newArrayList(stageToPositiveResourceDemandsMap.keySet());
            int stageIndex = stages.indexOf(stage);
            // For [A, B, C], C has index 2, which is not below size - 1 = 2, so it has no next
            // stage. A stage not held (-1) also gives absent.
            if (stageIndex == -1 || (stageIndex >= stages.size() - 1)) {
                return Optional.absent();
            }

            return Optional.of(stages.get(stageIndex + 1));
        }

        @Override
        public float getDemand()
        {
            return wrapped.getDemand();
        }

        @Override
        public PositivePrimitivesMap<IResourceType> getPositiveTypeAmounts()
        {
            // Combines every remaining stage's per-type amounts into a new map built here, using
            // add.
            MutablePositivePrimitivesMap<IResourceType> map = RmCollectionUtils.newMutablePositiveMap();
            for (IProcessingStage stage : stageToPositiveResourceDemandsMap.keySet()) {
                map.add(stageToPositiveResourceDemandsMap.get(stage).getPositiveTypeAmounts());
            }
            return map;
        }

        @Override
        public Set<IResourceType> getResourceTypes()
        {
            // Union of the resource types of all remaining stages, in a HashSet with no defined
            // order.
            Set<IResourceType> types = Sets.newHashSet();
            for (MutableStageWorkPackage stage : stageToPositiveResourceDemandsMap.values()) {
                types.addAll(stage.getResourceTypes());
            }

            return types;
        }

    }

}
