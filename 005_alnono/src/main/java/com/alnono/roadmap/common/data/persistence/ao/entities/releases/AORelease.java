/*
 * Active-objects entity interface for a release, exported to XML under the name "release" and with
 * its columns preloaded; AOReleaseImpl implements its @Ignore methods. The IRelease accessors
 * marked @Ignore are not columns. The AO-prefixed accessors are the stored columns, and the
 * implementation converts between the two, for example from Long to Optional<Long>. A release
 * points to its stream, and to a plan through a deprecated link, and owns work items.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.releases;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.Cascade;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.AOExtendable;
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
import net.java.ao.Preload;
import net.java.ao.schema.Ignore;
import net.java.ao.schema.StringLength;

@Preload
@Implementation(AOReleaseImpl.class)
@XmlName("release")
@XmlTableForeignKeys({ AOStream.class, AOPlan.class })
public interface AORelease extends AOIdentifiable, IRelease, AOExtendable {

    // @Ignore keeps this string id getter out of the table schema.
    @Override
    @Ignore
    String getId();

    // Not a column: AOReleaseImpl builds the list from getAOExtensionLinks.
    @Override
    @Ignore
    List<IExtensionLink> getExtensionLinks();

    // @Ignore keeps both insert-position getters out of the table, so they are not stored with the
    // release.
    @Ignore
    String getInsertBefore();

    @Ignore
    String getInsertAfter();

    // The domain date accessors carry no column. The value lives in AOFixedEndDate, which
    // AOReleaseImpl wraps so that a null column reads as Optional.absent().
    @Override
    @Ignore
    Optional<Long> getFixedEndDate();

    @Override
    @Ignore
    void setFixedEndDate(Long date);

    // Stored column for the fixed end date; null means no fixed end date is set.
    Long getAOFixedEndDate();

    void setAOFixedEndDate(Long date);

    @Override
    @Ignore
    Optional<Long> getFixedStartDate();

    @Override
    @Ignore
    void setFixedStartDate(Long date);

    Long getAOFixedStartDate();

    void setAOFixedStartDate(Long date);

    @Override
    @Ignore
    Optional<Long> getDeltaStartDate();

    @Override
    @Ignore
    void setDeltaStartDate(Long date);

    Long getAODeltaStartDate();

    void setAODeltaStartDate(Long date);

    @Override
    @Ignore
    IStream getStream();

    @Override
    @Ignore
    void setStream(IStream stream);

    @Override
    @Ignore
    List<IWorkItem> getWorkItems();

    // The stream reference is marked as a foreign-key relation for the XML port.
    // AOReleaseImpl.setStream updates it together with the order range identifier.
    @XmlForeignKeyRelation
    AOStream getAOStream();

    void setAOStream(AOStream stream);

    // Deprecated plan link, still listed among the table's foreign keys in XmlTableForeignKeys.
    @Deprecated
    @XmlForeignKeyRelation
    AOPlan getAOPlan();

    @Deprecated
    void setAOPlan(AOPlan plan);

    // Work items are found through their release reference to this row. The Cascade annotation
    // names mode NULLIFY and the work-item setter setAORelease for that link.
    @OneToMany
    @Cascade(mode = Cascade.Mode.NULLIFY, reverseSetter = "setAORelease")
    AOWorkItem[] getAOWorkItems();

    // On XML export the title goes through ReleaseAnonymisationProvider and the details through
    // EmptyAnonymisationProvider. The details column has unlimited length.
    @Override
    @XmlAnonymise(ReleaseAnonymisationProvider.class)
    String getTitle();

    @Override
    @StringLength(StringLength.UNLIMITED)
    @XmlAnonymise(EmptyAnonymisationProvider.class)
    String getDetails();

    // AOReleaseImpl stores this as "stream-" plus the stream id, which matches the prefix declared
    // here against AOStream.
    @Override
    @XmlForeignKeyRelation(value = AOStream.class, prefix = "stream-")
    String getOrderRangeIdentifier();

}
