/*
 * Maps a sprint row: start and end times, a sort order, an order range and a foreign key to its
 * team. The entity interface's team accessors are marked to be ignored as columns. AOSprintImpl
 * implements them on top of the AOTeam key, and its setTeam also sets the order range. Rank within
 * a team relies on sort order and order range together.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.alnono.roadmap.common.data.entities.people.ISprint;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.Cascade;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import net.java.ao.Implementation;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Ignore;

/**
 * A sprint of a team, ranked within its team.
 */
@Preload
@Implementation(AOSprintImpl.class)
@XmlName("sprint")
@XmlTableForeignKeys({ AOTeam.class })
public interface AOSprint extends AOIdentifiable, ISprint {

    @Ignore
    @Override
    ITeam getTeam();

    @Ignore
    @Override
    void setTeam(ITeam team);

    @XmlForeignKeyRelation
    AOTeam getAOTeam();

    void setAOTeam(AOTeam team);

    // Work items outlive their sprint. On delete, their sprint link is cleared through setAOSprint.
    @OneToMany
    @Cascade(mode = Cascade.Mode.NULLIFY, reverseSetter = "setAOSprint")
    AOWorkItem[] getAOWorkItems();

    Long getStartDate();

    void setStartDate(Long startDate);

    Long getEndDate();

    void setEndDate(Long endDate);

    // Exports write the order range as a foreign key to the team table with the prefix "team-".
    // This matches the value that AOSprintImpl.setTeam builds.
    @XmlForeignKeyRelation(prefix = "team-", value = AOTeam.class)
    @Override
    String getOrderRangeIdentifier();

    void setOrderRangeIdentifier(String orderRangeIdentifier);

    Long getSortOrder();

    void setSortOrder(Long sortOrder);
}
