/*
 * Declares the Active Objects entity for a release stream and maps it onto the IStream domain
 * interface. Accessors marked @Ignore get no column, so plan, later release, releases, teams and
 * id are served by AOStreamImpl. The stored plan link is reached through getAOPlan and setAOPlan
 * instead. Child rows are reached through the one-to-many arrays: releases are marked for
 * cascading delete, and work items for nullification, each through their setAOStream setter. The
 * Xml annotations mark which fields are anonymised and which refer to the plan table when
 * exporting.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.releases;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.Cascade;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.port.EmptyAnonymisationProvider;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlAnonymise;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import java.util.List;
import java.util.Set;

import net.java.ao.Implementation;
import net.java.ao.OneToMany;
import net.java.ao.schema.Ignore;
import net.java.ao.schema.StringLength;

@Implementation(AOStreamImpl.class)
@XmlName("stream")
@XmlTableForeignKeys(AOPlan.class)
public interface AOStream extends AOIdentifiable, IStream {

    @Override
    @Ignore
    IPlan getPlan();

    @Override
    @Ignore
    void setPlan(IPlan source);

    /**
     * This is the stored plan foreign key; the ignored getPlan and setPlan pair is the
     * domain-facing view of the same link.
     */
    @XmlForeignKeyRelation
    AOPlan getAOPlan();

    void setAOPlan(AOPlan plan);

    @Override
    @Ignore
    IRelease getLaterRelease();

    @Override
    @Ignore
    List<IRelease> getReleases();

    @Cascade(mode = Cascade.Mode.DELETE, reverseSetter = "setAOStream")
    @OneToMany
    AORelease[] getAOReleases();

    @Cascade(mode = Cascade.Mode.NULLIFY, reverseSetter = "setAOStream")
    @OneToMany
    AOWorkItem[] getAOWorkItems();

    @Override
    @Ignore
    Set<String> getTeams();

    @Override
    @XmlAnonymise(StreamAnonymisationProvider.class)
    String getTitle();

    @Override
    @StringLength(StringLength.UNLIMITED)
    @XmlAnonymise(EmptyAnonymisationProvider.class)
    String getDetails();

    /**
     * For export, this string is treated as a reference into the plan table, written with the
     * "plan-" prefix.
     */
    @Override
    @XmlForeignKeyRelation(prefix = "plan-", value = AOPlan.class)
    String getOrderRangeIdentifier();

    @Override
    @Ignore
    String getId();

}
