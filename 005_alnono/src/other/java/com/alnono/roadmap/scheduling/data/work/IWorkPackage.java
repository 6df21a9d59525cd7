package com.alnono.roadmap.scheduling.data.work;

import com.alnono.roadmap.scheduling.data.IHasResourceTypes;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;

/**
 * Work package provides the positive work amounts per resource type
 */
public interface IWorkPackage extends IHasResourceTypes
{
    /**
     * @return the non null, positive work demands
     */
    IImmutableNonEmptyPosDoubleMap<IResourceType> getPositiveTypeAmounts();
}
