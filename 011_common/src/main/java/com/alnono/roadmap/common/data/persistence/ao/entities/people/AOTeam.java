/*
 * Declares the Active Objects entity for a team, which also serves as the ITeam domain type and is
 * extendable through AOExtendable. The domain-typed accessors, such as plan, resources, work items
 * and extension links, are marked @Ignore and backed by AOTeamImpl. Stored links are the AOPlan
 * foreign key and @OneToMany arrays of resources, sprints and work items. Resources and sprints
 * are declared with a DELETE cascade, while work items are declared with NULLIFY.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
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
@XmlName("team")
@XmlTableForeignKeys({ AOPlan.class })
public interface AOTeam extends AOIdentifiable, ITeam, AOExtendable {

    // Team details are declared with unlimited length, so long text is not held to the default
    // column size.
    @Override
    @StringLength(StringLength.UNLIMITED)
    String getDetails();

    // getInsertBefore and getInsertAfter are declared only on this interface and marked @Ignore,
    // so neither becomes a column.
    @Ignore
    String getInsertBefore();

    @Ignore
    String getInsertAfter();

    @Ignore
    @Override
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

    // Extension links are reached only through the unmapped ITeam methods here; removal is handled
    // in the implementation class, not by a column.
    @Ignore
    @Override
    void removeExtensionLink(IExtensionLink link);

    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE)
    AOResource[] getAOResources();

    // Its sprints go with the team.
    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE)
    AOSprint[] getAOSprints();

    @XmlForeignKeyRelation
    AOPlan getAOPlan();

    void setAOPlan(AOPlan plan);

    @Ignore
    @Override
    List<IWorkItem> getWorkItems();

    // Work items use NULLIFY with reverseSetter "setAOTeam" rather than DELETE, naming the setter
    // on AOWorkItem that holds the team reference.
    @OneToMany
    @Cascade(mode = Cascade.Mode.NULLIFY, reverseSetter = "setAOTeam")
    AOWorkItem[] getAOWorkItems();

    // The title names TeamAnonymisationProvider as its anonymisation provider.
    @XmlAnonymise(TeamAnonymisationProvider.class)
    @Override
    String getTitle();

    // The order range identifier is tied to AOPlan with the prefix "plan-", mirroring the "team-"
    // prefix used on resources.
    @XmlForeignKeyRelation(prefix = "plan-", value = AOPlan.class)
    @Override
    String getOrderRangeIdentifier();

    @Ignore
    @Override
    String getId();
}
