/*
 * Defines the ActiveObjects entity for a plan row, which also serves as the IPlan domain object.
 * Domain accessors that return Optional dates, lists, maps or the configuration are marked
 * @Ignore, so AO maps no column or relation for them. AO-typed accessors such as getAODate and
 * getAOStages hold the stored columns and the child relations. @Implementation points AO at
 * AOPlanImpl for the method bodies it does not generate. Each one-to-many child relation carries a
 * delete cascade.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.plans;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.Cascade;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeam;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStage;
import com.alnono.roadmap.common.data.persistence.ao.entities.themes.AOTheme;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.port.EmptyAnonymisationProvider;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlAnonymise;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import java.util.List;
import java.util.Map;

import net.java.ao.Implementation;
import net.java.ao.OneToMany;
import net.java.ao.OneToOne;
import net.java.ao.Preload;
import net.java.ao.schema.Ignore;
import net.java.ao.schema.StringLength;

@Preload
@Implementation(AOPlanImpl.class)
@XmlName(value = "plan")
@XmlTableForeignKeys({ })
public interface AOPlan extends AOIdentifiable, IPlan {

    // Details are unlimited-length text. The empty anonymisation provider applies when an export
    // is anonymised.
    @Override
    @XmlAnonymise(EmptyAnonymisationProvider.class)
    @StringLength(StringLength.UNLIMITED)
    String getDetails();

    // The Optional view of the date is not mapped. Plan persistence writes it through setDate with
    // orNull(), so an absent date ends up as null.
    @Ignore
    @Override
    Optional<Long> getDate();

    @Ignore
    @Override
    void setDate(Long date);

    @Ignore
    @Override
    Optional<Long> getReplanningDate();

    @Ignore
    @Override
    void setReplanningDate(Long replanningDate);

    // These nullable Long columns are the stored form of the plan date and the replanning date.
    Long getAODate();

    void setAODate(Long aoDate);

    Long getAOReplanningDate();

    void setAOReplanningDate(Long aoReplanningDate);

    // These domain lists and the work item map are not columns. The child rows behind them are
    // reached through the AO arrays declared below.
    @Ignore
    @Override
    List<IStage> getStages();

    @Ignore
    @Override
    List<ITeam> getTeams();

    @Ignore
    @Override
    List<IStream> getStreams();

    @Ignore
    @Override
    List<IWorkItem> getWorkItems();

    @Ignore
    @Override
    List<IWorkItem> getEpics();

    @Ignore
    @Override
    List<IWorkItem> getStories();

    @Ignore
    @Override
    List<IPerson> getPersons();

    @Ignore
    @Override
    List<ITheme> getThemes();

    @Ignore
    @Override
    Map<String, IWorkItem> getWorkItemMap();

    // Each one-to-many child relation is marked for cascading delete, so removing a plan also
    // removes its stages, persons, teams, work items, streams, themes and releases.
    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE)
    AOStage[] getAOStages();

    // Persons are the only relation given an explicit cascade importance, set to 0.
    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE, importance = 0)
    AOPerson[] getAOPersons();

    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE)
    AOTeam[] getAOTeams();

    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE)
    AOWorkItem[] getAOWorkItems();

    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE)
    AOStream[] getAOStreams();

    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE)
    AOTheme[] getAOThemes();

    // Releases are deprecated but still listed, so their rows are still covered by the delete
    // cascade.
    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE)
    @Deprecated
    AORelease[] getAOReleases();

    @Ignore
    @Override
    IPlanConfiguration getPlanConfiguration();

    // This is the stored one-to-one link to the configuration row that plan creation adds through
    // setAOPlan.
    @OneToOne
    AOPlanConfiguration getAoPlanConfiguration();

    // The IPlan id accessor is excluded from AO column mapping.
    @Ignore
    @Override
    String getId();
}
