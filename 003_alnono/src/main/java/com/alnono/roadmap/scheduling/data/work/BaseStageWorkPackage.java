/*
 * Holds one processing stage and a positive demand map from resource type to work amount. Every
 * stage work package query is answered from these two fields. The resource types are the map's
 * keys, and the total amount is the map's value sum. Subclasses supply both values through the
 * constructor.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Set;

/**
 * Base implementation of a stage work package offering provisioning a standard constructor for the respective
 * subclasses.
 * 
 */
public abstract class BaseStageWorkPackage implements IProcessingStageWorkPackage
{

    private final IProcessingStage processingStage;

    private final PositivePrimitivesMap<IResourceType> demandMap;

    /**
     * Stores both arguments as given, with no null check and no copy. Later changes to the map
     * show up in every getter.
     */
    public BaseStageWorkPackage(IProcessingStage processingStage, PositivePrimitivesMap<IResourceType> workPackage)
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
        return processingStage;
    }

    @Override
    public float getAmount()
    {
        // Sums the amounts of all types, so {A: 2, B: 3} gives 5 and the split per type is lost.
        return demandMap.getValueSum();
    }

    @Override
    public PositivePrimitivesMap<IResourceType> getPositiveTypeAmounts()
    {
        return demandMap;
    }
}
