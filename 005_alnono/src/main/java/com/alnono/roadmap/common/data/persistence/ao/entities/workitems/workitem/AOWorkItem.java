/*
 * AO entity interface for work items, implemented with AOWorkItemImpl. Most IWorkItem accessors
 * are marked Ignore, so they are not mapped to columns, and are paired with AO-prefixed accessors
 * that hold the stored value: the Long date columns, foreign key entities and one-to-many arrays.
 * The string constants name the columns for hand-built queries. Children, estimates and
 * replannings are one-to-many relations annotated with delete cascade. The port annotations name
 * the entity workItem for XML, list the tables its foreign keys point to, and mark the anonymised
 * fields and foreign key relations.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IEstimateBlock;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.Cascade;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.AOExtendable;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOSprint;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeam;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.entities.replanning.AOReplanning;
import com.alnono.roadmap.common.data.persistence.ao.entities.themes.AOTheme;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.AOEstimate;
import com.alnono.roadmap.common.data.persistence.ao.port.EmptyAnonymisationProvider;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlAnonymise;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;
import com.alnono.roadmap.common.rest.entities.workitems.RestProgress;

import java.util.List;
import java.util.Set;

import net.java.ao.Implementation;
import net.java.ao.OneToMany;
import net.java.ao.schema.Ignore;
import net.java.ao.schema.StringLength;

/**
 * AO-specific work item entity
 */
@Implementation(AOWorkItemImpl.class)
@XmlName("workItem")
@XmlTableForeignKeys({AOPlan.class, AOStream.class, AORelease.class, AOTeam.class, AOSprint.class})
public interface AOWorkItem extends IWorkItem, AOIdentifiable, AOExtendable {

    // Column names as strings, for raw queries and generators that refer to columns by name.
    public static final String COL_TYPE = "type";
    public static final String COL_TITLE = "title";
    public static final String COL_DETAILS = "details";
    public static final String COL_SORT_ORDER = "sortOrder";
    public static final String COL_VERSION = "version";
    public static final String COL_STATUS = "status";
    public static final String COL_HAS_ORIGINAL_ESTIMATES = "hasOriginalEstimates";
    // The date columns carry the AO prefix of the accessors that back them, e.g.
    // getAOEarliestStart maps to aoEarliestStart.
    public static final String COL_EARLIEST_START = "aoEarliestStart";
    public static final String COL_TARGET_START = "aoTargetStart";
    public static final String COL_TARGET_END = "aoTargetEnd";
    public static final String COL_ORDERRANGE_ID = "orderRangeIdentifier";
    public static final String COL_REPLANNING_STATUS = "replanningStatus";

    // foreign keys
    public static final String COL_FK_PARENT = "aoParent";
    // Foreign key columns, one for each AO-typed reference accessor below.
    public static final String COL_FK_AOTEAM = "aoTeam";
    public static final String COL_FK_AORELEASE = "aoRelease";
    public static final String COL_FK_AOSTREAM = "aoStream";
    public static final String COL_FK_AOTHEME = "aoTheme";
    public static final String COL_FK_AOPLAN = "aoPlan";

    //---- IWorkItem data ----
    @Override
    @StringLength(StringLength.UNLIMITED)
    @XmlAnonymise(EmptyAnonymisationProvider.class)
    String getDetails();

    // Ignored here, so its value is not stored in a column of its own.
    @Override
    @Ignore
    boolean isInitiative();

    // The Optional date accessors are ignored; the stored value sits in the Long accessor pair
    // below, which can hold null.
    @Override
    @Ignore
    Optional<Long> getEarliestStart();

    @Override
    @Ignore
    void setEarliestStart(Long earliestStart);

    // Stored form of the earliest start; getAOTargetStart and getAOTargetEnd follow the same
    // pattern.
    Long getAOEarliestStart();

    void setAOEarliestStart(Long earliestStart);

    @Override
    @Ignore
    Optional<Long> getTargetStart();

    @Override
    @Ignore
    void setTargetStart(Long targetStart);

    Long getAOTargetStart();

    void setAOTargetStart(Long targetStart);

    @Override
    @Ignore
    Optional<Long> getTargetEnd();

    @Override
    @Ignore
    void setTargetEnd(Long targetEnd);

    Long getAOTargetEnd();

    void setAOTargetEnd(Long targetEnd);

    // The title is marked for anonymisation through WorkItemAnonymisationProvider, while details
    // use the empty provider.
    @Override
    @XmlAnonymise(WorkItemAnonymisationProvider.class)
    String getTitle();

    @Override
    @Ignore
    List<? extends IWorkItem> getChildren();

    // Children are held as a one-to-many relation, annotated to cascade deletion to each child
    // work item.
    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE)
    AOWorkItem[] getAOChildren();

    @Override
    @Ignore
    IWorkItem getParent();

    @Override
    @Ignore
    void setParent(IWorkItem workItem);

    // Self-reference to the parent work item, stored in the aoParent column.
    @XmlForeignKeyRelation
    AOWorkItem getAOParent();

    void setAOParent(AOWorkItem workItem);

    @Override
    @Ignore
    IPlan getPlan();

    @Override
    @Ignore
    void setPlan(IPlan plan);

    // Plan link as an AO entity, while getPlan and setPlan stay ignored.
    @XmlForeignKeyRelation
    AOPlan getAOPlan();

    void setAOPlan(AOPlan iPlanImpl);

    // The order range identifier is a string column marked as a foreign key to AOPlan with the
    // prefix "plan-", and the relation depends on the type column.
    @Override
    @XmlForeignKeyRelation(prefix = "plan-", value = AOPlan.class, dependsOn = AOWorkItem.COL_TYPE)
    String getOrderRangeIdentifier();

    @Override
    @Ignore
    IEstimateBlock getCurrentEstimates();

    @Override
    @Ignore
    IEstimateBlock getReplanningEstimates();

    @Override
    @Ignore
    IEstimateBlock getOriginalEstimates();

    // Ignored list view of the estimates; the mapped relation is getAOEstimates.
    @Ignore
    List<IEstimate> getEstimates();
    // Estimate rows are a one-to-many relation annotated to cascade deletion with the work item.
    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE)
    AOEstimate[] getAOEstimates();

    @Override
    @Ignore
    RestProgress getProgress();

    @Override
    @Ignore
    void setProgress(RestProgress progress);

    @Override
    @Ignore
    Optional<IRelease> getRelease();

    @Override
    @Ignore
    void setRelease(IRelease release);

    @Override
    @Ignore
    String getReleaseId();

    // Release, stream, theme and team each pair an ignored domain accessor with a mapped AO
    // foreign key accessor.
    @XmlForeignKeyRelation
    AORelease getAORelease();

    void setAORelease(AORelease aoRelease);

    @Override
    @Ignore
    Optional<IStream> getStream();

    @Override
    @Ignore
    void setStream(IStream stream);

    @Override
    @Ignore
    String getStreamId();

    @XmlForeignKeyRelation
    AOStream getAOStream();

    void setAOStream(AOStream aoStream);

    @Override
    @Ignore
    Optional<ITheme> getTheme();

    @Override
    @Ignore
    void setTheme(ITheme theme);

    @Override
    @Ignore
    String getThemeId();

    @XmlForeignKeyRelation
    AOTheme getAOTheme();

    void setAOTheme(AOTheme aoTheme);

    @Override
    @Ignore
    Optional<ITeam> getTeam();

    @Override
    @Ignore
    void setTeam(ITeam team);

    @Override
    @Ignore
    String getTeamId();

    @XmlForeignKeyRelation
    AOTeam getAOTeam();

    void setAOTeam(AOTeam aoTeam);

    // The sprint has only AO accessors; no ignored domain accessor for it appears here.
    @XmlForeignKeyRelation
    AOSprint getAOSprint();

    void setAOSprint(AOSprint aoSprint);

    // Resource sets are ignored here, so they do not come from a column on this table.
    @Override
    @Ignore
    Set<String> getResources();

    @Override
    @Ignore
    Set<String> getReplanningResources();

    // Replanning rows are a one-to-many relation annotated to cascade deletion with the work item.
    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE)
    AOReplanning[] getAOReplannings();

    // The replanning ids and flags are ignored, so they are not stored on the work item row.
    @Override
    @Ignore
    String getReplanningReleaseId();

    @Override
    @Ignore
    String getReplanningTeamId();

    @Override
    @Ignore
    String getReplanningStreamId();

    @Override
    @Ignore
    boolean isReplanningTeamSet();

    @Override
    @Ignore
    String getId();

    @Override
    @Ignore
    List<IExtensionLink> getExtensionLinks();

    @Override
    @Ignore
    List<String> getPrerequisites();

    // Insert position hints are ignored and have no column.
    @Ignore
    String getInsertBefore();

    @Ignore
    String getInsertAfter();
}
