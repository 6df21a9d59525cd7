package com.alnono.roadmap.scheduling.data.work;

import com.alnono.roadmap.scheduling.data.IHasResourceTypes;
import com.alnono.util.collection.PositivePrimitivesMap;

/**
 * Provides amount information. Amounts must be always positive. Since work amounts are real numbers, they may be
 * floating point precision issues if similar values are compared. Therefore, methods should be used instead which allow
 * epsilon comparisons.
 * 
 */
public interface IWorkPackage extends IHasResourceTypes
{

    /**
     * Provides the specific amount of work for each demanded resource type.
     * 
     * @return the specific amount of work for each needed resource type
     */
    PositivePrimitivesMap<IResourceType> getPositiveTypeAmounts();

}
