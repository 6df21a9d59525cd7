package com.alnono.roadmap.common.data.entities.people;

/**
 * A sprint of a team as the plan stores it.
 */
public interface ISprint extends SchedulingSprint {

    ITeam getTeam();

    void setTeam(ITeam team);

    String getOrderRangeIdentifier();
}
