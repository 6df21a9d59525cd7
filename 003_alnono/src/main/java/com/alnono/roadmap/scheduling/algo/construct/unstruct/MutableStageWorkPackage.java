/*
 * A stage work package whose per-resource-type demand can be increased or decreased in place, and
 * which can report when it holds no demand.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.PositivePrimitivesMap;

interface MutableStageWorkPackage extends IProcessingStageWorkPackage
{

    void increase(PositivePrimitivesMap<IResourceType> summand);

    boolean isEmpty();

    void decrease(PositivePrimitivesMap<IResourceType> minuend);

}
