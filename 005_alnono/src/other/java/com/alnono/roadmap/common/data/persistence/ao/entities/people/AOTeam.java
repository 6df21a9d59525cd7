/*
 * Declares the stored shape of a team for ActiveObjects. AOTeamImpl supplies the method bodies,
 * and @Preload loads the columns eagerly. Getters marked @Ignore get no column: the entity-side
 * plan, resources, work items, extension links and id. The AO-prefixed accessors carry the stored
 * relations to plan, resources and work items. The Xml annotations give the element name, the plan
 * foreign keys and a title anonymisation provider.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.alnono.roadmap.common.data.entities.extensions.IExtensionLink;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.Cascade;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.AOExtendable;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlAnonymise;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import java.util.List;

import net.java.ao.Implementation;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Ignore;
import net.java.ao.schema.StringLength;

@Preload
@Implementation(AOTeamImpl.class)
@XmlName(value = "team")
@XmlTableForeignKeys(AOPlan.class)
public interface AOTeam extends AOIdentifiable, ITeam, AOExtendable {

    /**
     * Details may be of unlimited length instead of using the default string column size.
     */
    @Override
    @StringLength(StringLength.UNLIMITED)
    String getDetails();

    @Ignore
    String getInsertBefore();

    @Ignore
    String getInsertAfter();

    @Override
    @Ignore
    List<IResource> getResources();

    @Ignore
    @Override
    IPlan getPlan();

    @Ignore
    @Override
    void setPlan(IPlan plan);

    @Ignore
    @Override
    List<IExtensionLink> getExtensionLinks();

    /**
     * Resources are declared with cascade mode DELETE. The work item relation below instead uses
     * NULLIFY with the reverse setter setAOTeam.
     */
    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE)
    AOResource[] getAOResources();

    @XmlForeignKeyRelation
    AOPlan getAOPlan();

    void setAOPlan(AOPlan plan);

    @Ignore
    @Override
    List<IWorkItem> getWorkItems();

    @OneToMany
    @Cascade(mode = Cascade.Mode.NULLIFY, reverseSetter = "setAOTeam")
    AOWorkItem[] getAOWorkItems();

    @XmlAnonymise(TeamAnonymisationProvider.class)
    @Override
    String getTitle();

    /**
     * The order range identifier is treated as a plan foreign key written with the prefix 'plan-'.
     */
    @Override
    @XmlForeignKeyRelation(value = AOPlan.class, prefix = "plan-")
    String getOrderRangeIdentifier();

    @Ignore
    @Override
    String getId();
}
