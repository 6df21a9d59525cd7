/*
 * Active Objects entity for a release stream that also serves as an IStream. Methods marked
 * @Ignore get no column and are supplied by AOStreamImpl. The plan is stored through the AOPlan
 * foreign-key accessors, while the IPlan-typed getPlan/setPlan are left out of the schema. The Xml
 * annotations control export: the table's foreign keys, which getters are foreign-key relations,
 * and how the title and details are anonymised.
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

import net.java.ao.Implementation;
import net.java.ao.OneToMany;
import net.java.ao.schema.Ignore;
import net.java.ao.schema.StringLength;

@XmlName("stream")
@XmlTableForeignKeys(AOPlan.class)
@Implementation(AOStreamImpl.class)
public interface AOStream extends AOIdentifiable, IStream {


    @Override
    @Ignore
    IPlan getPlan();

    @Override
    @Ignore
    void setPlan(IPlan plan);

    @XmlForeignKeyRelation
    AOPlan getAOPlan();

    void setAOPlan(AOPlan plan);


    @Override
    @Ignore
    IRelease getLaterRelease();

    @Override
    @Ignore
    List<IRelease> getReleases();

    /**
     * Releases are marked for DELETE cascade with reverse setter setAOStream.
     */
    @Cascade(mode = Cascade.Mode.DELETE, reverseSetter = "setAOStream")
    @OneToMany()
    AORelease[] getAOReleases();

    /**
     * Work items use NULLIFY with the same reverse setter name, unlike the DELETE mode on
     * releases.
     */
    @Cascade(mode = Cascade.Mode.NULLIFY, reverseSetter = "setAOStream")
    @OneToMany()
    AOWorkItem[] getAOWorkItems();

    @Override
    @XmlAnonymise(StreamAnonymisationProvider.class)
    String getTitle();

    @Override
    @StringLength(StringLength.UNLIMITED)
    @XmlAnonymise(EmptyAnonymisationProvider.class)
    String getDetails();

    /**
     * Exported as a foreign-key relation to AOPlan, with the prefix "plan-".
     */
    @Override
    @XmlForeignKeyRelation(prefix = "plan-", value = AOPlan.class)
    String getOrderRangeIdentifier();

    @Override
    @Ignore
    String getId();
}
