/*
 * Declares the factory that turns a partial unstructured stage problem and the work that resources
 * can still give into an LP problem.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.IPartialUnstructuredItemStageProblem;
import com.alnono.util.collection.PositivePrimitivesMap;


public interface IUnstructuredStageLpProblemCreator {

    /**
     * Returns absent when no LP problem can be built from these inputs.
     */
    Optional<IUnstructuredStageLpProblem> tryCreateInstance(IPartialUnstructuredItemStageProblem problem, PositivePrimitivesMap<IMutableResource> availableWork);

}
