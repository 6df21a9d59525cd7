/*
 * Declares a sortable, describable, percentable entity that is tied to one stage through a getter
 * and setter pair.
 */
package com.alnono.roadmap.common.data.entities.skills;

import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.IPercentable;
import com.alnono.roadmap.common.data.entities.common.ISortable;

public interface ISkill extends ISortable, IDescribable, IPercentable {

    IStage getStage();

    void setStage(IStage stage);
}
