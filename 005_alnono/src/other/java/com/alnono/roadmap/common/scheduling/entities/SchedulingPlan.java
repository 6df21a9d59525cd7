/*
 * Builds a read-only scheduling view of one plan by loading the plan and its configuration,
 * stages, teams, streams, themes and work items through the persistence layer, all in the
 * constructor. The work-item tree is flattened once; that flat list feeds the story list, the id
 * map and the step that links each item to its release, team, stream and theme objects. Getters
 * return the loaded lists directly, while every setter plus clearReplanning and applyReplanning
 * throws, and the replanning getters, getThemes and getPersons throw as well.
 */
package com.alnono.roadmap.common.scheduling.entities;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.utils.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * Represents a read-only instance of a scheduling plan and all related connected objects (teams, items, ...).
 */
public class SchedulingPlan implements IPlan {

    final private String id;
    final private String title;
    final private String description;
    final private Long planVersion;
    final private Long version;
    /**
     * Copied from the loaded plan; TimeTransformer.createFromPlan checks whether it is present to
     * choose its replanning path.
     */
    final private Optional<Long> date;

    final private List<IStage> stages;
    final private List<ITeam> teams;
    final private List<IStream> streams;
    final private List<ITheme> themes;

    final private List<IWorkItem> workItems;
    /**
     * Keyed by work item id over the flattened list, so nested children can be found too; if two
     * items share an id, the later one in flatten order wins.
     */
    final private Map<String, IWorkItem> workItemMap;
    /**
     * Holds every item returned by the plan query, in query order, with no check on item type.
     */
    final private List<IWorkItem> epics;
    final private List<IWorkItem> stories;

    /**
     * Not final, but assigned only in the constructor and never changed afterwards.
     */
    private IPlanConfiguration config;


    public SchedulingPlan(String planId) throws Exception {

        // A missing plan stops construction here with PersistenceException, before any field is
        // set or any other query runs.
        IPlan plan = Context.getPersistenceLayer().plans().getPlanWithCustomQuery(planId, false);

        if (plan == null) {
            throw new PersistenceException("Plan not found");
        }

        this.id = plan.getId();
        this.title = plan.getTitle();
        this.description = plan.getDetails();
        this.version = plan.getVersion();
        this.planVersion = plan.getPlanVersion();
        this.date = plan.getDate();

        // get planning objects
        this.config = Context.getPersistenceLayer().plans().getPlanConfiguration(planId);

        this.stages = Context.getPersistenceLayer().stages().listCustom(planId);
        this.teams = Context.getPersistenceLayer().teams().listCustomWithPersons(planId, false);
        this.streams = Context.getPersistenceLayer().streams().listCustomWithReleases(planId);
        this.themes = Context.getPersistenceLayer().themes().listCustom(planId);

        this.epics = Lists.newArrayList();

        // The actual work items, added to the epic list.
        for (IWorkItem workItem : Context.getPersistenceLayer()
            .workItems()
            .listWorkItemsForPlan(planId, false, false, false)) {
            this.epics.add(workItem);
        }


        // make a flat list
        this.workItems = flatten(this.epics);
        this.stories = Lists.newArrayList();
        for (IWorkItem workItem : this.workItems) {
            // Because the list is flattened, stories nested under other items are collected too,
            // in depth-first order.
            if (workItem.getType().equals(WorkItems.Types.STORY)) {
                this.stories.add(workItem);
            }
        }

        this.workItemMap = Maps.newHashMap();
        for (IWorkItem workItem : this.workItems) {
            this.workItemMap.put(workItem.getId(), workItem);
        }

        // Lookup maps for the linking loop below; they are built once so each item resolves its
        // ids without scanning the lists again.
        Map<String, ITeam> teamsMap = CommonUtils.createIdMap(teams);
        Map<String, IStream> streamsMap = CommonUtils.createIdMap(streams);
        Map<String, IRelease> releasesMap = CommonUtils.createReleaseMap(streams);
        Map<String, ITheme> themesMap = CommonUtils.createIdMap(themes);

        // initialize references of work items
        for (IWorkItem workItem : this.workItems) {

            String releaseId = workItem.getReleaseId();
            // A null id skips the setter, so any reference the item already carries is left
            // untouched instead of being cleared.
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
     * Depth-first pre-order walk: each item comes before its descendants. For example, E with
     * children S1 (child T) and S2 gives [E, S1, T, S2]. A null children list is treated as a
     * leaf, and recursion depth equals the nesting depth.
     */
    private static List<IWorkItem> flatten(List<? extends IWorkItem> workItems) {
        List<IWorkItem> retVal = Lists.newArrayList();
        for (IWorkItem workItem : workItems) {
            retVal.add(workItem);

            if (workItem.getChildren() != null) {
                retVal.addAll(flatten(workItem.getChildren()));
            }
        }
        return retVal;
    }

    @Override
    public Long getPlanVersion() {
        return this.planVersion;
    }

    @Override
    public void setPlanVersion(Long planVersion) {
        // Like every mutator here, this delegates to notAllowed, so it never returns normally.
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
        // The generic notAvailable lets one helper stand in for any return type, here
        // Optional<Long>; the call never returns.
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
        // Throws even though themes are loaded and used to link work items; that list is kept only
        // for building themesMap.
        throw new RuntimeException("getThemes() is not allowed on SchedulingPlan. TBI if needed.");
    }

    @Override
    public List<IPerson> getPersons() {
        throw new RuntimeException("getPersons() is not allowed on SchedulingPlan. TBI if needed.");
    }

    @Override
    public List<IStage> getStages() {
        return this.stages;
    }

    @Override
    public List<ITeam> getTeams() {
        return this.teams;
    }

    @Override
    public List<IStream> getStreams() {
        return this.streams;
    }

    @Override
    public List<IWorkItem> getWorkItems() {
        return this.workItems;
    }

    @Override
    public List<IWorkItem> getEpics() {
        return this.epics;
    }

    @Override
    public List<IWorkItem> getStories() {
        return this.stories;
    }

    @Override
    public Map<String, IWorkItem> getWorkItemMap() {
        return this.workItemMap;
    }

    @Override
    public IPlanConfiguration getPlanConfiguration() {
        return this.config;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void setTitle(String title) {
        notAllowed();
    }

    @Override
    public String getDetails() {
        // getDetails and getDescription both return the same field, filled from the source plan's
        // getDetails().
        return this.description;
    }

    @Override
    public void setDetails(String description) {
        notAllowed();
    }

    @Override
    public String getDescription() {
        return this.description;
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
    public void clearReplanning() {
        notAllowed();
    }

    @Override
    public void applyReplanning() {
        notAllowed();
    }

    @Override
    public Long getVersion() {
        return this.version;
    }

    @Override
    public void setVersion(Long version) {
        notAllowed();
    }

    /**
     * Shared by all mutators so they fail with one message; because it returns void, it is usable
     * only where no return value is needed.
     */
    private static void notAllowed() {
        throw new RuntimeException("Scheduling plans are read-only. Operation not allowed.");
    }

    /**
     * Declared generic so getters of any return type can write return notAvailable(); it always
     * throws, so no value is produced.
     */
    private static <T> T notAvailable() {
        throw new RuntimeException("Data not relevant for scheduling is not available on scheduling plans."
            + " Operation not implemented. This is not the method you're looking for. Move along.");
    }

}
