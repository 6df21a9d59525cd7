/*
 * A stage work package that also carries lower and upper time bounds and minimum and eligible work
 * amounts.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.alnono.roadmap.scheduling.algo.construct.common.IHasLowerTimeBound;

interface MutableTimeBoundStageWorkPackage extends IHasLowerTimeBound, MutableStageWorkPackage
{

    float getMinWorkAmount();

    int getUpperTimeBound();

    float getEligibleWorkAmount();

}
