package com.alnono.roadmap.common.data.entities.skills;

import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.IPercentable;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.entities.plans.IPlan;

import java.util.List;

/**
 * An {@link IStage} is a minimal work contract delivered by a team and measured by planning (e.g.
 * discovery/design/development). Stages define levels for planning. Stages group {@link ISkill}s.
 */
public interface IStage extends ISortable, IDescribable, IPercentable {

    String getColor();

    void setColor(String color);

    void setPercentage(Double percentage);

    /**
     * Skills grouped under this stage, the other side of ISkill.getStage(); the order follows
     * ISortable.
     */
    List<ISkill> getSkills();

    /**
     * Each stage belongs to one plan, so its skills are scoped to that plan too.
     */
    IPlan getPlan();

    void setPlan(IPlan plan);
}
