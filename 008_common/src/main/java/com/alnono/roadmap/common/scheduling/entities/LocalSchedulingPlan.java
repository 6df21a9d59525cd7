/*
 * Builds, in one constructor pass, an in-memory copy of a stored plan for the scheduler. The copy
 * holds the plan record and configuration, the stages, the teams with their sprints and members,
 * the streams with their releases, and the whole work item tree. Each entity is wrapped in a small
 * private adapter that forwards getters to the stored object and turns nulls into empty lists,
 * empty sets or absent Optionals. Lookups by work item id or person id use maps filled in the same
 * pass. The stage and skill setPercentage methods write through to the stored objects.
 */
package com.alnono.roadmap.common.scheduling.entities;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.IAbility;
import com.alnono.roadmap.common.data.entities.people.IAvailability;
import com.alnono.roadmap.common.data.entities.people.IInterval;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.people.IterationStartType;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.entities.people.SchedulingAbility;
import com.alnono.roadmap.common.data.entities.people.SchedulingAvailability;
import com.alnono.roadmap.common.data.entities.people.SchedulingInterval;
import com.alnono.roadmap.common.data.entities.people.SchedulingPerson;
import com.alnono.roadmap.common.data.entities.people.SchedulingResource;
import com.alnono.roadmap.common.data.entities.people.SchedulingSprint;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.plans.FullContentSchedulingPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.releases.SchedulingRelease;
import com.alnono.roadmap.common.data.entities.releases.SchedulingStream;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.skills.SchedulingSkill;
import com.alnono.roadmap.common.data.entities.skills.SchedulingStage;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IEstimateBlock;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingEstimate;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemType;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSprintPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioThemePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Read-only snapshot of a plan stored in the plug-in, loaded once in the constructor through the
 * persistence services and presented to the scheduler through the Scheduling* views. The plan's
 * version (raised on every change of the plan) is its scheduling version.
 */
public class LocalSchedulingPlan implements FullContentSchedulingPlan {

    /**
     * Scalar plan values are copied into final fields at load time, so a later change to the plan
     * record does not show here.
     */
    private final String id;
    private final Long schedulingVersion;
    private final Optional<Long> date;
    private final IPlanConfiguration config;

    /**
     * Each list keeps the order in which its persistence service returned the entities. The
     * getters hand out these lists themselves, not copies.
     */
    private final List<Stage> stages = Lists.newArrayList();
    private final List<Team> teams = Lists.newArrayList();
    private final List<Stream> streams = Lists.newArrayList();
    /**
     * workItems holds the tree flattened in pre-order. workItemMap indexes the same WorkItem
     * objects by id. If an id repeats, the map keeps the later item while the list keeps both.
     */
    private final List<WorkItem> workItems = Lists.newArrayList();
    private final Map<String, WorkItem> workItemMap = Maps.newHashMap();
    /**
     * Filled only from team members. A person who sits on several teams has one entry, built from
     * the last team processed.
     */
    private final Map<String, Person> persons = Maps.newHashMap();

    /**
     * Package-private and eager: every query runs here, so persistence failures surface while the
     * snapshot is built and not during scheduling. The plan record is read first, so a missing
     * plan throws a PersistenceException before any other service is called.
     */
    LocalSchedulingPlan(
        String planId, PortfolioPlanPersistence planPersistence, PortfolioWorkItemPersistence workItemPersistence,
        PortfolioThemePersistence themePersistence, PortfolioStagePersistence stagePersistence,
        PortfolioTeamPersistence teamPersistence, PortfolioStreamPersistence streamPersistence,
        PortfolioSprintPersistence sprintPersistence
    ) throws Exception {
        IPlan plan = planPersistence.getPlanWithCustomQuery(planId, false);
        if (plan == null) {
            throw new PersistenceException("Plan not found");
        }
        // The id is taken from the loaded plan record, not from the planId argument.
        id = plan.getId();
        schedulingVersion = plan.getPlanVersion();
        date = plan.getDate();
        // The configuration comes from its own query by plan id, separate from the plan record.
        config = planPersistence.getPlanConfiguration(planId);

        for (IStage stage : stagePersistence.listCustom(planId)) {
            stages.add(new Stage(stage));
        }
        for (ITeam team : teamPersistence.listCustomWithPersons(planId, false)) {
            // the plan's team list holds no iteration start; the stored team does
            teams.add(new Team(team, teamPersistence.get(team.getId()).getIterationStartType(),
                    sprintPersistence.listForTeam(team.getId())));
            // a team without members has no resource list
            for (IResource resource : team.getResources() != null ? team.getResources() : Collections.<IResource>emptyList()) {
                // Resources without a person add no entry to the person map, but they still become
                // Resource adapters inside their Team.
                if (resource.getPerson() != null) {
                    persons.put(resource.getPerson().getId(), new Person(resource.getPerson()));
                }
            }
        }
        // Maps each stream id to its team ids. This lets each work item pick up its stream's
        // restriction during the tree walk without searching the streams.
        Map<String, Set<String>> streamTeams = Maps.newHashMap();
        for (IStream stream : streamPersistence.listCustomWithReleases(planId)) {
            streams.add(new Stream(stream));
            streamTeams.put(stream.getId(), stream.getTeams());
        }
        // Work items are loaded last because they need streamTeams. A null parent id marks the top
        // level of the walk.
        addWorkItems(workItemPersistence.listPlainWorkItemsForPlan(planId), null, streamTeams);
    }

    // pre-order walk of the work item tree: each item comes before its children
    private void addWorkItems(List<? extends IWorkItem> items, String parentId, Map<String, Set<String>> streamTeams) {
        // A null child list ends the recursion on that branch. Recursion depth equals the depth of
        // the tree.
        if (items == null) {
            return;
        }
        for (IWorkItem item : items) {
            // The stored parent link is used only at the top level. For example, a top-level item
            // whose stored parent is P gets P. Its children are then given the item's own id by
            // the recursive call, and their stored parent links are not read.
            String itemParentId = parentId == null && item.getParent() != null ? item.getParent().getId() : parentId;
            // A stream id missing from streamTeams yields null, which the WorkItem adapter
            // replaces with an empty set.
            WorkItem workItem = new WorkItem(item, itemParentId, streamTeams.get(item.getStreamId()));
            workItems.add(workItem);
            workItemMap.put(workItem.getId(), workItem);
            addWorkItems(item.getChildren(), item.getId(), streamTeams);
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public IPlanConfiguration getPlanConfiguration() {
        return config;
    }

    /**
     * Absent for an id not loaded into this snapshot, including ids of items from other plans.
     */
    @Override
    public Optional<? extends SchedulingWorkItem> getWorkItem(String workItemId) {
        return Optional.fromNullable(workItemMap.get(workItemId));
    }

    @Override
    public Optional<Long> getDate() {
        return date;
    }

    /**
     * This getter and the other list getters return the internal lists. A caller that changes a
     * list changes the snapshot.
     */
    @Override
    public List<? extends SchedulingStream> getStreams() {
        return streams;
    }

    @Override
    public List<? extends SchedulingWorkItem> getWorkItems() {
        return workItems;
    }

    @Override
    public List<? extends SchedulingTeam> getTeams() {
        return teams;
    }

    @Override
    public List<? extends SchedulingStage> getStages() {
        return stages;
    }

    @Override
    public Long getSchedulingVersion() {
        return schedulingVersion;
    }

    @Override
    public Optional<? extends SchedulingPerson> getPerson(String personId) {
        return Optional.fromNullable(persons.get(personId));
    }

    /**
     * Builds a new Estimate adapter on every call. An absent input stays absent.
     */
    private static Optional<SchedulingEstimate> estimate(Optional<IEstimate> estimate) {
        return estimate.isPresent() ? Optional.<SchedulingEstimate>of(new Estimate(estimate.get())) : Optional.<SchedulingEstimate>absent();
    }

    /**
     * A null list gives an empty list. Each call builds a fresh list, so changing the result does
     * not touch the stored estimates.
     */
    private static Collection<SchedulingEstimate> estimates(List<IEstimate> estimates) {
        List<SchedulingEstimate> retVal = Lists.newArrayList();
        if (estimates != null) {
            for (IEstimate estimate : estimates) {
                retVal.add(new Estimate(estimate));
            }
        }
        return retVal;
    }

    /**
     * Shared by the person presence and absence getters. A null list gives an empty list, and each
     * call makes a new list.
     */
    private static List<Interval> intervals(List<? extends IInterval> intervals) {
        List<Interval> retVal = Lists.newArrayList();
        if (intervals != null) {
            for (IInterval interval : intervals) {
                retVal.add(new Interval(interval));
            }
        }
        return retVal;
    }

    /**
     * Forwards the value on each call without caching, so it always reflects the stored estimate.
     */
    private static class Estimate implements SchedulingEstimate {
        private final IEstimate estimate;

        Estimate(IEstimate estimate) {
            this.estimate = estimate;
        }

        @Override
        public Double getEstimate() {
            return estimate.getEstimate();
        }
    }

    /**
     * Forwards both dates from the stored interval. A null date passes through as null.
     */
    private static class Interval implements SchedulingInterval {
        private final IInterval interval;

        Interval(IInterval interval) {
            this.interval = interval;
        }

        @Override
        public Long getStartDate() {
            return interval.getStartDate();
        }

        @Override
        public Long getEndDate() {
            return interval.getEndDate();
        }
    }

    /**
     * Reuses Interval for the start and end dates. The same stored object is also kept as
     * IAvailability so it can supply the availability factor.
     */
    private static class Availability extends Interval implements SchedulingAvailability {
        private final IAvailability availability;

        Availability(IAvailability availability) {
            super(availability);
            this.availability = availability;
        }

        @Override
        public Double getAvailability() {
            return availability.getAvailability();
        }
    }

    /**
     * Forwards the ability value of the stored ability unchanged.
     */
    private static class Ability implements SchedulingAbility {
        private final IAbility ability;

        Ability(IAbility ability) {
            this.ability = ability;
        }

        @Override
        public Double getAbilityValue() {
            return ability.getAbilityValue();
        }
    }

    /**
     * setPercentage writes straight to the stored skill. Together with Stage.setPercentage, it is
     * the only way the scheduler can change the data behind this snapshot.
     */
    private static class Skill implements SchedulingSkill {
        private final ISkill skill;

        Skill(ISkill skill) {
            this.skill = skill;
        }

        @Override
        public String getId() {
            return skill.getId();
        }

        @Override
        public String getTitle() {
            return skill.getTitle();
        }

        @Override
        public Long getSortOrder() {
            return skill.getSortOrder();
        }

        @Override
        public Double getPercentage() {
            return skill.getPercentage();
        }

        @Override
        public void setPercentage(Double percentage) {
            skill.setPercentage(percentage);
        }
    }

    /**
     * Skill adapters are built once, in the stage's own order. A stage with a null skill list
     * reports an empty list.
     */
    private static class Stage implements SchedulingStage {
        private final IStage stage;
        private final List<Skill> skills = Lists.newArrayList();

        Stage(IStage stage) {
            this.stage = stage;
            if (stage.getSkills() != null) {
                for (ISkill skill : stage.getSkills()) {
                    skills.add(new Skill(skill));
                }
            }
        }

        @Override
        public String getId() {
            return stage.getId();
        }

        @Override
        public String getTitle() {
            return stage.getTitle();
        }

        @Override
        public Long getSortOrder() {
            return stage.getSortOrder();
        }

        @Override
        public Double getPercentage() {
            return stage.getPercentage();
        }

        @Override
        public void setPercentage(Double percentage) {
            stage.setPercentage(percentage);
        }

        @Override
        public List<? extends SchedulingSkill> getSkills() {
            return skills;
        }
    }

    /**
     * Availability adapters are built once, when the resource is wrapped. A null interval list
     * gives an empty list.
     */
    private static class Resource implements SchedulingResource {
        private final IResource resource;
        private final List<Availability> availabilityIntervals = Lists.newArrayList();

        Resource(IResource resource) {
            this.resource = resource;
            if (resource.getAvailabilityIntervals() != null) {
                for (IAvailability availability : resource.getAvailabilityIntervals()) {
                    availabilityIntervals.add(new Availability(availability));
                }
            }
        }

        @Override
        public String getId() {
            return resource.getId();
        }

        /**
         * A resource without a person reports null as its person id, not an empty string.
         */
        @Override
        public String getPersonId() {
            return resource.getPerson() != null ? resource.getPerson().getId() : null;
        }

        @Override
        public Long getSortOrder() {
            return resource.getSortOrder();
        }

        @Override
        public Double getAvailability() {
            return resource.getAvailability();
        }

        @Override
        public List<? extends SchedulingAvailability> getAvailabilityIntervals() {
            return availabilityIntervals;
        }
    }

    /**
     * A team with its stored sprints; without a stored iteration start its iterations start with
     * the release start date.
     */
    private static class Team implements SchedulingTeam {
        private final ITeam team;
        private final IterationStartType iterationStartType;
        private final List<? extends SchedulingSprint> sprints;
        private final List<Resource> resources = Lists.newArrayList();

        /**
         * The sprints are kept as passed, not wrapped or copied. Only the resources list is
         * rebuilt from the stored team.
         */
        Team(ITeam team, IterationStartType iterationStartType, List<? extends SchedulingSprint> sprints) {
            this.team = team;
            this.iterationStartType = iterationStartType != null ? iterationStartType : IterationStartType.WithReleaseStartDate;
            this.sprints = sprints;
            if (team.getResources() != null) {
                for (IResource resource : team.getResources()) {
                    resources.add(new Resource(resource));
                }
            }
        }

        @Override
        public String getId() {
            return team.getId();
        }

        @Override
        public PlanningMode getPlanningMode() {
            return team.getPlanningMode();
        }

        @Override
        public Integer getWeeksPerSprint() {
            return team.getWeeksPerSprint();
        }

        @Override
        public Double getVelocity() {
            return team.getVelocity();
        }

        @Override
        public Double getIncrementalAdjustment() {
            return team.getIncrementalAdjustment();
        }

        @Override
        public Boolean getAutoAdjustToAbsences() {
            return team.getAutoAdjustToAbsences();
        }

        @Override
        public List<? extends SchedulingResource> getResources() {
            return resources;
        }

        @Override
        public List<? extends SchedulingSprint> getSprints() {
            return sprints;
        }

        @Override
        public IterationStartType getIterationStartType() {
            return iterationStartType;
        }

        @Override
        public Long getSortOrder() {
            return team.getSortOrder();
        }
    }

    /**
     * Ability lookups and interval getters build new adapters or lists on every call, so repeated
     * calls return equal but distinct objects.
     */
    private static class Person implements SchedulingPerson {
        private final IPerson person;

        Person(IPerson person) {
            this.person = person;
        }

        @Override
        public String getId() {
            return person.getId();
        }

        @Override
        public Optional<? extends SchedulingAbility> getAbilityForSkill(String skillId) {
            Optional<IAbility> ability = person.getAbilityForSkill(skillId);
            // The present case is wrapped in a fresh Ability adapter. If the person has no ability
            // for the skill, the result is absent.
            return ability.isPresent() ? Optional.of(new Ability(ability.get())) : Optional.<Ability>absent();
        }

        @Override
        public Optional<? extends SchedulingAbility> getAbilityForStage(String stageId) {
            Optional<IAbility> ability = person.getAbilityForStage(stageId);
            return ability.isPresent() ? Optional.of(new Ability(ability.get())) : Optional.<Ability>absent();
        }

        @Override
        public List<? extends SchedulingInterval> getPresenceIntervals() {
            return intervals(person.getPresenceIntervals());
        }

        @Override
        public List<? extends SchedulingInterval> getAbsenceIntervals() {
            return intervals(person.getAbsenceIntervals());
        }
    }

    /**
     * Forwards each getter to the stored release. Optional dates pass through as the stored
     * release returns them.
     */
    private static class Release implements SchedulingRelease {
        private final IRelease release;

        Release(IRelease release) {
            this.release = release;
        }

        @Override
        public String getId() {
            return release.getId();
        }

        @Override
        public String getTitle() {
            return release.getTitle();
        }

        @Override
        public Optional<Long> getFixedStartDate() {
            return release.getFixedStartDate();
        }

        @Override
        public Optional<Long> getFixedEndDate() {
            return release.getFixedEndDate();
        }

        @Override
        public Optional<Long> getDeltaStartDate() {
            return release.getDeltaStartDate();
        }

        @Override
        public Boolean getIsLaterRelease() {
            return release.getIsLaterRelease();
        }

        @Override
        public boolean isFixedDurationRelease() {
            return release.isFixedDurationRelease();
        }

        @Override
        public Long getSortOrder() {
            return release.getSortOrder();
        }
    }

    private static class Stream implements SchedulingStream {
        private final IStream stream;
        private final List<Release> releases = Lists.newArrayList();
        private final Release laterRelease;

        /**
         * Release adapters are built in the stream's release order. The later release is wrapped
         * separately and does not appear in that list.
         */
        Stream(IStream stream) {
            this.stream = stream;
            if (stream.getReleases() != null) {
                for (IRelease release : stream.getReleases()) {
                    releases.add(new Release(release));
                }
            }
            // A stream without a later release reports null here rather than an absent Optional.
            laterRelease = stream.getLaterRelease() != null ? new Release(stream.getLaterRelease()) : null;
        }

        @Override
        public String getId() {
            return stream.getId();
        }

        @Override
        public List<? extends SchedulingRelease> getReleases() {
            return releases;
        }

        @Override
        public SchedulingRelease getLaterRelease() {
            return laterRelease;
        }

        @Override
        public Set<String> getTeams() {
            return stream.getTeams();
        }

        @Override
        public boolean isDynamicStartStream() {
            return stream.isDynamicStartStream();
        }
    }

    /**
     * A work item with its current estimates; the teams of its stream restrict its assignment.
     */
    private static class WorkItem implements SchedulingWorkItem {
        private final IWorkItem workItem;
        private final String parentId;
        private final Set<String> streamTeams;
        /**
         * Child ids are collected once from the stored children. The set keeps no order, unlike
         * workItems in the outer class.
         */
        private final Set<String> childIds = Sets.newHashSet();

        WorkItem(IWorkItem workItem, String parentId, Set<String> streamTeams) {
            this.workItem = workItem;
            this.parentId = parentId;
            // An item whose stream is unknown or has no teams gets an empty restriction instead of
            // null.
            this.streamTeams = streamTeams != null ? streamTeams : Collections.<String>emptySet();
            if (workItem.getChildren() != null) {
                for (IWorkItem child : workItem.getChildren()) {
                    childIds.add(child.getId());
                }
            }
        }

        /**
         * Read again on every call. Each estimate getter below checks the result for null before
         * using it.
         */
        private IEstimateBlock currentEstimates() {
            return workItem.getCurrentEstimates();
        }

        @Override
        public String getId() {
            return workItem.getId();
        }

        @Override
        public String getParentId() {
            return parentId;
        }

        @Override
        public String getStreamId() {
            return workItem.getStreamId();
        }

        @Override
        public String getReleaseId() {
            return workItem.getReleaseId();
        }

        @Override
        public Optional<String> getTeamId() {
            // A null team id in the stored item becomes an absent Optional.
            return Optional.fromNullable(workItem.getTeamId());
        }

        @Override
        public Integer getType() {
            return workItem.getType();
        }

        @Override
        public Integer getStatus() {
            return workItem.getStatus();
        }

        @Override
        public Long getEarliestStart() {
            // Unwrapped to null when there is no earliest start. Target start and end stay
            // Optional.
            return workItem.getEarliestStart().orNull();
        }

        @Override
        public Optional<Long> getTargetStart() {
            return workItem.getTargetStart();
        }

        @Override
        public Optional<Long> getTargetEnd() {
            return workItem.getTargetEnd();
        }

        @Override
        public List<String> getPrerequisites() {
            return workItem.getPrerequisites() != null ? workItem.getPrerequisites() : Collections.<String>emptyList();
        }

        @Override
        public Optional<SchedulingEstimate> getTotalEstimate() {
            // Without current estimates the total is absent, and the skill and stage collections
            // come back empty.
            return currentEstimates() != null ? estimate(currentEstimates().getTotal()) : Optional.<SchedulingEstimate>absent();
        }

        @Override
        public Collection<SchedulingEstimate> getSkillEstimates() {
            return estimates(currentEstimates() != null ? currentEstimates().getSkills() : null);
        }

        @Override
        public Collection<SchedulingEstimate> getStageEstimates() {
            return estimates(currentEstimates() != null ? currentEstimates().getStages() : null);
        }

        @Override
        public Long getSortOrder() {
            return workItem.getSortOrder();
        }

        @Override
        public Set<String> getResources() {
            return workItem.getResources() != null ? workItem.getResources() : Collections.<String>emptySet();
        }

        @Override
        public Optional<? extends SchedulingEstimate> getEstimateForSkill(String skillReferenceId) {
            // The skill and stage lookups return absent either when there are no current estimates
            // or when the block has no estimate for that id.
            return currentEstimates() != null ? estimate(currentEstimates().getEstimateForSkill(skillReferenceId)) : Optional.<SchedulingEstimate>absent();
        }

        @Override
        public Optional<? extends SchedulingEstimate> getEstimateForStage(String stageReferenceId) {
            return currentEstimates() != null ? estimate(currentEstimates().getEstimateForStage(stageReferenceId)) : Optional.<SchedulingEstimate>absent();
        }

        @Override
        public Set<String> getStreamTeamRestrictions() {
            return streamTeams;
        }

        @Override
        public Set<String> getChildIds() {
            return childIds;
        }

        @Override
        public Set<String> getResourceIds() {
            // Returns the same set as getResources, with the same empty-set default.
            return getResources();
        }

        @Override
        public WorkItemType getWorkItemType() {
            // The stored type code is converted by WorkItemType.fromCode on every call.
            return WorkItemType.fromCode(workItem.getType());
        }
    }
}
