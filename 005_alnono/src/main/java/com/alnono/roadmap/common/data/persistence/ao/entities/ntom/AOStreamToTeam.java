/*
 * Maps a join row that links one release stream to one team; several rows give a stream several
 * teams. Both getters are written as foreign-key relations in plan exports. There the row is named
 * streamToTeam and lists the stream and team tables as its foreign-key tables.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.ntom;

import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeam;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import net.java.ao.Implementation;

/**
 * A team that a release stream is restricted to.
 */
@Implementation(AOStreamToTeamImpl.class)
@XmlName("streamToTeam")
@XmlTableForeignKeys({ AOStream.class, AOTeam.class })
public interface AOStreamToTeam extends AOIdentifiable {

    @XmlForeignKeyRelation
    AOStream getAOStream();

    void setAOStream(AOStream stream);

    @XmlForeignKeyRelation
    AOTeam getAOTeam();

    void setAOTeam(AOTeam team);
}
