/*
 * Builds a read-only snapshot of one plan for scheduling. The constructor loads the plan header,
 * its configuration, stages, teams, streams with releases, themes and top-level work items through
 * the persistence services, and derives every other structure from those lists. The top-level
 * items are flattened depth-first into one work item list, and the story list and the id map are
 * built from that list. Every item is then linked to its release, team, stream and theme objects
 * by id. After construction every setter and replanning operation throws, and so do the getters
 * for replanning data, themes and persons.
 */
package com.alnono.roadmap.common.scheduling.entities;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.plans.ISchedulingPlan;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.entities.workitems.IEstimationEnrichedWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioThemePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.utils.CommonUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SchedulingPlan implements ISchedulingPlan {

    private final String id;
    private final String title;
    private final String description;
    private final Long planVersion;
    private final Long version;
    private final Optional<Long> date;

    private final List<IStage> stages;
    private final List<ITeam> teams;
    private final List<IStream> streams;
    private final List<ITheme> themes;

    /**
     * All items of the plan in depth-first order, each parent before its descendants. epics,
     * stories and workItemMap hold these same item objects, so the links set in the constructor
     * are visible through all four.
     */
    private final List<IEstimationEnrichedWorkItem> workItems;
    /**
     * Keyed by item id. If two items shared an id, the value kept would be the one that comes
     * later in depth-first order, because each put overwrites the earlier one.
     */
    private final Map<String, IEstimationEnrichedWorkItem> workItemMap;
    private final List<IEstimationEnrichedWorkItem> epics;
    private final List<IEstimationEnrichedWorkItem> stories;

    private IPlanConfiguration config;

    SchedulingPlan(
        String planId, PortfolioPlanPersistence planPersistence, PortfolioWorkItemPersistence workItemPersistence,
        PortfolioThemePersistence themePersistence, PortfolioStagePersistence stagePersistence,
        PortfolioTeamPersistence teamPersistence, PortfolioStreamPersistence streamPersistence
    ) throws Exception {
        // Loads the plan header first. A null result stops construction with PersistenceException
        // before any other query runs, so a missing plan never yields a half-filled instance.
        IPlan plan = planPersistence.getPlanWithCustomQuery(planId, false);
        if (plan == null) {
            throw new PersistenceException("Plan not found");
        }
        id = plan.getId();
        title = plan.getTitle();
        description = plan.getDetails();
        version = plan.getVersion();
        planVersion = plan.getPlanVersion();
        date = plan.getDate();
        config = planPersistence.getPlanConfiguration(planId);

        // load roadmap entities
        stages = stagePersistence.listCustom(planId);
        teams = teamPersistence.listCustomWithPersons(planId, false);
        streams = streamPersistence.listCustomWithReleases(planId);
        themes = themePersistence.listCustom(planId);

        // load epics
        epics = Lists.newArrayList();
        // Only top-level items come back from this query. Each one is cast to the
        // estimation-enriched type, so the persistence layer must return objects of that type or
        // the cast fails with ClassCastException.
        for (IWorkItem iep: workItemPersistence.listPlainWorkItemsForPlan(planId)) {
            epics.add((IEstimationEnrichedWorkItem) iep);
        }

        // create full work item tree
        workItems = flatten(epics);

        // create stories cache
        stories = Lists.newArrayList();
        for (IEstimationEnrichedWorkItem w : workItems) {
            // Stories can sit at any depth of the tree, so they are filtered from the flattened
            // list rather than from the epics.
            if (w.getType().equals(WorkItems.Types.STORY)) {
                stories.add(w);
            }
        }

        // create work item map
        workItemMap = Maps.newHashMap();
        for (IEstimationEnrichedWorkItem workItem : workItems) {
            workItemMap.put(workItem.getId(), workItem);
        }

        // hook workitems to other roadmap entities
        Map<String, ITeam> teamsMap = CommonUtils.createIdMap(teams);
        Map<String, IStream> streamsMap = CommonUtils.createIdMap(streams);
        Map<String, IRelease> releasesMap = CommonUtils.createReleaseMap(streams);
        Map<String, ITheme> themesMap = CommonUtils.createIdMap(themes);
        for (IWorkItem workItem : workItems) {
            String releaseId = workItem.getReleaseId();
            // A null id leaves the item's existing reference untouched. A non-null id replaces
            // that reference with whatever the lookup returns.
            if (releaseId != null) {
                workItem.setRelease(releasesMap.get(releaseId));
            }
            String teamId = workItem.getTeamId();
            if (teamId != null) {
                workItem.setTeam(teamsMap.get(teamId));
            }
            String streamId = workItem.getStreamId();
            if (streamId != null) {
                workItem.setStream(streamsMap.get(streamId));
            }
            String themeId = workItem.getThemeId();
            if (themeId != null) {
                workItem.setTheme(themesMap.get(themeId));
            }
        }
    }

    /**
     * Recursive pre-order walk: each item is appended, followed by the flattened list of its
     * children. A null child list ends that branch, and the nesting depth is limited only by the
     * call stack.
     */
    private static List<IEstimationEnrichedWorkItem> flatten(List<? extends IWorkItem> workItems) {
        List<IEstimationEnrichedWorkItem> retVal = Lists.newArrayList();
        for (IWorkItem workItem : workItems) {
            retVal.add((IEstimationEnrichedWorkItem) workItem);
            if (workItem.getChildren() != null) {
                retVal.addAll(flatten(workItem.getChildren()));
            }
        }
        return retVal;
    }

    @Override
    public Long getPlanVersion() {
        return planVersion;
    }

    @Override
    public void setPlanVersion(Long planVersion) {
        notAllowed();
    }

    @Override
    public Optional<Long> getDate() {
        return date;
    }

    @Override
    public void setDate(Long date) {
        notAllowed();
    }

    @Override
    public Optional<Long> getReplanningDate() {
        return notAvailable();
    }

    @Override
    public void setReplanningDate(Long date) {
        notAllowed();
    }

    @Override
    public Boolean getInReplanning() {
        return notAvailable();
    }

    @Override
    public void setInReplanning(Boolean val) {
        notAllowed();
    }

    @Override
    public Long getReplanningVersion() {
        return notAvailable();
    }

    @Override
    public void setReplanningVersion(Long version) {
        notAllowed();
    }

    @Override
    public Boolean getInStreamMode() {
        return notAvailable();
    }

    @Override
    public void setInStreamMode(Boolean inStreamMode) {
        notAllowed();
    }

    @Override
    public List<ITheme> getThemes() {
        // TODO: TBI
        throw new RuntimeException("getThemes() is not allowed on SchedulingPlan. TBI if needed.");
    }

    @Override
    public List<IPerson> getPersons() {
        // TODO: TBI
        throw new RuntimeException("getPersons() is not allowed on SchedulingPlan. TBI if needed.");
    }

    @Override
    public List<IStage> getStages() {
        return stages;
    }

    @Override
    public List<ITeam> getTeams() {
        return teams;
    }

    @Override
    public List<IStream> getStreams() {
        return streams;
    }

    @Override
    public List<IWorkItem> getWorkItems() {
        // Returns a fresh copy wrapped as unmodifiable. Callers can neither change the plan's list
        // through it nor see later changes to that list. getEstimationEnrichedWorkItems, by
        // contrast, hands out the internal list itself.
        return Collections.unmodifiableList(Lists.newArrayList(workItems));
    }

    @Override
    public List<IWorkItem> getEpics() {
        return Collections.unmodifiableList(Lists.newArrayList(epics));
    }

    @Override
    public List<IWorkItem> getStories() {
        return Collections.unmodifiableList(Lists.newArrayList(stories));
    }

    @Override
    public Map<String, IWorkItem> getWorkItemMap() {
        // Copies the whole map into a new HashMap on every call, so each call costs time in
        // proportion to the number of items.
        return Collections.unmodifiableMap(Maps.newHashMap(workItemMap));
    }

    @Override
    public IPlanConfiguration getPlanConfiguration() {
        return config;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        notAllowed();
    }

    @Override
    public String getDetails() {
        // getDetails and getDescription both return the details text read from the plan in the
        // constructor.
        return description;
    }

    @Override
    public void setDetails(String description) {
        notAllowed();
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        notAllowed();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void clearReplanning(ActiveObjectsUtilities utils) {
        notAllowed();
    }

    @Override
    public void applyReplanning(ActiveObjectsUtilities utils) {
        notAllowed();
    }

    @Override
    public Long getVersion() {
        return version;
    }

    @Override
    public void setVersion(Long version) {
        notAllowed();
    }

    /**
     * Always throws, so every setter and replanning operation on this class fails at call time
     * instead of silently dropping the change.
     */
    private static void notAllowed() {
        throw new RuntimeException("Scheduling plans are read-only. Operation not allowed.");
    }

    /**
     * The generic return type lets one helper serve as the return expression of getters of any
     * type. It always throws, so no value is ever actually returned.
     */
    private static <T> T notAvailable() {
        throw new RuntimeException(
            "Data not relevant for scheduling is not available on scheduling plans. " +
            "Operation not implemented. This is not the method you're looking for. Move along."
        );
    }

    @Override
    public List<IEstimationEnrichedWorkItem> getEstimationEnrichedWorkItems() {
        // Returns the internal list itself, not a copy, so changes made through it alter what
        // later calls to getWorkItems return.
        return workItems;
    }

    @Override
    public List<IEstimationEnrichedWorkItem> getEstimationEnrichedEpics() {
        return epics;
    }

    @Override
    public List<IEstimationEnrichedWorkItem> getEstimationEnrichedStories() {
        return stories;
    }

    @Override
    public Map<String, IEstimationEnrichedWorkItem> getEstimationEnrichedWorkItemMap() {
        return workItemMap;
    }

}
