/*
 * Full plan model. It adds version, replanning and stream-mode state to the describable,
 * replannable and scheduling views. It also gives the plan's persons, stages, teams, streams,
 * themes and work items, with epics, stories and a String-keyed map of work items as further
 * views.
 */
package com.alnono.roadmap.common.data.entities.plans;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.IReplannable;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;

import java.util.List;
import java.util.Map;

public interface IPlan extends IDescribable, IReplannable, SchedulingPlan {
    Long getPlanVersion();

    void setPlanVersion(Long planVersion);

    void setSchedulingVersion(Long schedulingVersion);

    void setDate(Long date);

    /**
     * Read as an Optional but set as a plain Long.
     */
    Optional<Long> getReplanningDate();

    void setReplanningDate(Long replanningDate);

    Boolean getInReplanning();

    void setInReplanning(Boolean inReplanning);

    Long getReplanningVersion();

    void setReplanningVersion(Long replanningVersion);

    Boolean getInStreamMode();

    void setInStreamMode(Boolean inStreamMode);

    List<IPerson> getPersons();

    /**
     * These getters override supertype declarations and return the plan's own entity types.
     */
    @Override
    List<IStage> getStages();

    @Override
    List<ITeam> getTeams();

    @Override
    List<IStream> getStreams();

    List<ITheme> getThemes();

    @Override
    List<IWorkItem> getWorkItems();

    List<IWorkItem> getEpics();

    List<IWorkItem> getStories();

    Map<String, IWorkItem> getWorkItemMap();

    IPlanConfiguration getPlanConfiguration();
}
