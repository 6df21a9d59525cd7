package com.alnono.roadmap.common.data.entities.themes;

import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.IPercentable;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.entities.plans.IPlan;

/**
 * A theme of a plan, with its share of the plan's work.
 */
public interface ITheme extends IDescribable, ISortable, IPercentable {

    String getColor();

    void setColor(String color);

    void setPercentage(Double percentage);

    IPlan getPlan();

    void setPlan(IPlan plan);
}
