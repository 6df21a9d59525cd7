/*
 * Implements a mutable stage work package as a processing stage plus a mutable map from resource
 * type to positive amount. Reads go straight to that map, with its value sum serving as the total
 * amount, and increase and decrease apply add and subtract to it in place. The two factories build
 * the map either from one stage package or by adding together a set of packages for the same
 * stage.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Set;

class MutableStageWorkPackageMapImpl implements MutableStageWorkPackage
{

    private static final Log LOGGER = Log.with(MutableStageWorkPackageMapImpl.class);

    private final IProcessingStage processingStage;

    /**
     * The backing demand. getPositiveTypeAmounts returns this very object, so callers see later
     * increases and decreases.
     */
    private final MutablePositivePrimitivesMap<IResourceType> demandMap;

    public MutableStageWorkPackageMapImpl(IProcessingStage processingStage, MutablePositivePrimitivesMap<IResourceType> workPackage)
    {
        this.processingStage = processingStage;
        this.demandMap = workPackage;
    }

    @Override
    public Set<IResourceType> getResourceTypes()
    {
        return demandMap.keySet();
    }

    @Override
    public IProcessingStage getProcessingStage()
    {
        return this.processingStage;
    }

    @Override
    public float getAmount()
    {
        // This is the per-stage figure that MutableAggregatedWorkPackage returns from
        // getWorkAmountForStage and sums in getDemand.
        return demandMap.getValueSum();
    }

    @Override
    public PositivePrimitivesMap<IResourceType> getPositiveTypeAmounts()
    {
        return demandMap;
    }

    @Override
    public void decrease(PositivePrimitivesMap<IResourceType> minuend)
    {
        demandMap.subtract(minuend);
    }

    @Override
    public void increase(PositivePrimitivesMap<IResourceType> summand)
    {
        demandMap.add(summand);
    }

    @Override
    public boolean isEmpty()
    {
        // MutableAggregatedWorkPackage checks this after each decrease and drops the stage when it
        // is true.
        return demandMap.isEmpty();
    }

    public static MutableStageWorkPackage createInstance(IProcessingStageWorkPackage workPackage)
    {
        // Takes both the stage and the amounts from the single source package.
        MutablePositivePrimitivesMap<IResourceType> demand = RmCollectionUtils.newMutablePositiveMap(workPackage.getPositiveTypeAmounts());
        return new MutableStageWorkPackageMapImpl(workPackage.getProcessingStage(), demand);
    }

    public static MutableStageWorkPackage createInstance(Set<IProcessingStageWorkPackage> value)
    {
        // Adds the amounts of every package in the set into one new map.
        MutablePositivePrimitivesMap<IResourceType> demand = RmCollectionUtils.newMutablePositiveMap();
        for (IProcessingStageWorkPackage workPackage : value) {
            demand.add(workPackage.getPositiveTypeAmounts());
        }
        // The set must not be empty, or iterator().next() throws NoSuchElementException. The stage
        // comes from whichever element iterates first, so all elements are assumed to share one
        // stage, as the index-keyed grouping in MutableAggregatedWorkPackage arranges.
        return new MutableStageWorkPackageMapImpl(value.iterator().next().getProcessingStage(), demand);
    }

}
