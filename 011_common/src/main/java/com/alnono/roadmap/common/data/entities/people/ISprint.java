package com.alnono.roadmap.common.data.entities.people;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.entities.common.ISortable;

/**
 * A sprint of a team as the plan stores it.
 */
public interface ISprint extends SchedulingSprint, IIdentifiable, ISortable {

    ITeam getTeam();

    void setTeam(ITeam team);

    String getOrderRangeIdentifier();
}
