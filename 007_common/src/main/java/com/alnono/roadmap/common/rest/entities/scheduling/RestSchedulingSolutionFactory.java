/*
 * Converts a plan and its computed solution into a RestSchedulingSolution. create calls one helper
 * per section: assignments, teams, streams, stages, sprints, annotations, dependencies and
 * hierarchy. Each helper reads the plan and, where needed, the solution or the optional scheduling
 * problem. Lookup maps built from the plan's work items and stages are passed into the assignment
 * conversion, so every assignment can report its epic, initiative and stage.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.entities.people.SchedulingResource;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlanUtil;
import com.alnono.roadmap.common.data.entities.skills.SchedulingSkill;
import com.alnono.roadmap.common.data.entities.skills.SchedulingStage;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;

import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.work.IBacklog;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmIdentifiableUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class RestSchedulingSolutionFactory {

    /**
     * roadmapProblem may be null, in which case the result has no dependency information. The plan
     * date is passed as the replanned date, so a plan with a date produces a solution flagged as
     * replanned.
     */
    public static RestSchedulingSolution create(SchedulingPlan plan, IPlanSolution planSolution,
                                                @Nullable IRoadmapProblem roadmapProblem) {
        SchedulingPlanUtil planUtil = new SchedulingPlanUtil(plan);
        List<RestSchedulingAssignment> assignments = createAssignments(plan, planUtil, planSolution);
        List<RestTeamEntry> teams = createTeams(plan);
        List<RestStreamEntry> streams = createStreams(plan, planSolution);
        List<RestStageEntry> stages = createStages(plan);
        List<RestSprintSolution> sprints = createSprints(plan, planSolution);
        List<RestSchedulingAnnotation> annotations = RestSchedulingSolutionAnnotationFactory.createAnnotations(plan,
                planSolution.getScheduleAnnotations().getViolations(),
                planSolution.getScheduleAnnotations().getWarnings());

        RestDependencyInformation dependencyInformation = createDependencyInformation(roadmapProblem).orNull();

        RestHierarchyInformation hierarchyInformation = createHierarchyInformation(plan.getWorkItems());

        return new RestSchedulingSolution(planSolution.getSchedulingVersion(), plan.getDate().orNull(),
                planSolution.getPlanStartTimestamp(), plan.getPlanConfiguration(), assignments, teams, streams, stages, sprints, annotations,
                dependencyInformation, hierarchyInformation);
    }

    /**
     * Records a child-to-parent pair for each work item that has a parent; top-level items are
     * left out, so an empty list means a flat backlog.
     */
    static RestHierarchyInformation createHierarchyInformation(List<? extends SchedulingWorkItem> workItems) {
        List<RestParentEntry> parentEntries = Lists.newArrayList();
        for (SchedulingWorkItem workItem : workItems) {
            String parentId = workItem.getParentId();
            if (parentId != null) {
                parentEntries.add(new RestParentEntry(workItem.getId(), parentId));
            }
        }

        return new RestHierarchyInformation(parentEntries);
    }

    /**
     * Returns absent for a null problem. Otherwise each processing item with at least one direct
     * prerequisite gets an entry, so items without prerequisites do not appear.
     */
    static Optional<RestDependencyInformation> createDependencyInformation(@Nullable IRoadmapProblem roadmapProblem) {
        if (roadmapProblem == null) {
            return Optional.absent();
        }

        List<RestItemPrerequisites> prerequisitesList = Lists.newArrayList();

        IBacklog backlog = roadmapProblem.getBacklog();
        IDependencyDefinition dependencyDefinition = backlog.getDependencyDefinition();

        List<IProcessingItem> items = backlog.getProcessingItems();
        for (IProcessingItem item : items) {
            Set<IProcessingItem> directPrerequisites = dependencyDefinition.getDirectPrerequisites(item);

            if (!directPrerequisites.isEmpty()) {
                List<String> prerequisiteIds = Lists.newArrayList(RmIdentifiableUtils.getIds(directPrerequisites));
                RestItemPrerequisites prerequisitesEntry = new RestItemPrerequisites(item.getId(), prerequisiteIds);

                prerequisitesList.add(prerequisitesEntry);
            }
        }

        RestDependencyInformation restDependencyDefinition = new RestDependencyInformation(prerequisitesList);
        return Optional.of(restDependencyDefinition);
    }

    private static List<RestSchedulingAssignment> createAssignments(SchedulingPlan plan, SchedulingPlanUtil planUtil,
                                                                    IPlanSolution solution) {
        // Only stories that have a parent get an entry, so a lookup for an orphan story returns
        // null.
        Map<String, String> epicsPerStory = Maps.newHashMap();
        for (Map.Entry<String, SchedulingWorkItem> entry : planUtil.getWorkItemsByType(WorkItems.Types.STORY).entrySet()) {
            if (entry.getValue().getParentId() != null) {
                epicsPerStory.put(entry.getKey(), entry.getValue().getParentId());
            }
        }

        Map<String, String> initiativesPerEpic = Maps.newHashMap();
        for (Map.Entry<String, SchedulingWorkItem> entry : planUtil.getWorkItemsByType(WorkItems.Types.EPIC).entrySet()) {
            SchedulingWorkItem workItem = entry.getValue();

            // Epics without a parent map to "-1" instead of being left out, so every epic has an
            // initiative value.
            initiativesPerEpic.put(entry.getKey(), workItem.getParentId() != null ? workItem.getParentId() : "-1");
        }

        // Maps both each skill id and a synthetic "stageSkill-<stageId>" key to the stage. For
        // example, stage s1 with skills k1 and k2 gives {stageSkill-s1: s1, k1: s1, k2: s1}. If a
        // skill id appears in two stages, the later stage overwrites the earlier one.
        Map<String, String> stagesPerSkill = Maps.newHashMap();
        for (SchedulingStage stage : plan.getStages()) {
            // every stage also maps its own stage skill
            stagesPerSkill.put("stageSkill-" + stage.getId(), stage.getId());

            for (SchedulingSkill skill : stage.getSkills()) {
                stagesPerSkill.put(skill.getId(), stage.getId());
            }
        }

        // Iterables.transform is lazy, and copying it into a new list applies the function once to
        // each assignment right away.
        return Lists
                .newArrayList(Iterables.transform(solution.getSchedulingAssignments(),
                        RestSchedulingAssignment.createFunction(initiativesPerEpic, epicsPerStory, stagesPerSkill)));
    }

    private static List<RestTeamEntry> createTeams(SchedulingPlan plan) {
        List<RestTeamEntry> retVal = Lists.newArrayList();

        for (SchedulingTeam team : plan.getTeams()) {
            // A team without its own sprint length falls back to the plan's global sprint length.
            Integer weeksPerSprint = team.getWeeksPerSprint();

            if (weeksPerSprint == null) {
                weeksPerSprint = plan.getPlanConfiguration().getGlobalSprintLength();
            }

            List<RestResourceEntry> resources = Lists.newArrayList();
            if (!team.getResources().isEmpty()) {
                for (SchedulingResource resource : team.getResources()) {
                    // Each resource's person must be present in the plan, because get on an absent
                    // Guava Optional throws IllegalStateException.
                    resources.add(new RestResourceEntry(resource.getId(), resource,
                            plan.getPerson(resource.getPersonId()).get()));
                }
            }

            // The second argument is always null here, and the planning mode is passed as its
            // string form or as null when it is unset.
            retVal.add(new RestTeamEntry(team.getId(), null, team.getPlanningMode() != null ? team.getPlanningMode().toString() : null, weeksPerSprint, resources));
        }

        return retVal;
    }

    private static List<RestStreamEntry> createStreams(SchedulingPlan plan, IPlanSolution planSolution) {
        return Lists.newArrayList(Iterables.transform(plan.getStreams(), RestStreamEntry.createFromFunction(planSolution)));
    }

    private static List<RestStageEntry> createStages(SchedulingPlan plan) {
        List<RestStageEntry> stages = Lists.newArrayList();

        for (SchedulingStage stage : plan.getStages()) {
            stages.add(new RestStageEntry(stage));
        }

        return stages;
    }

    /**
     * Only Scrum teams contribute sprints; teams in any other planning mode, or with none, add
     * nothing.
     */
    private static List<RestSprintSolution> createSprints(SchedulingPlan plan, IPlanSolution planSolution) {
        List<RestSprintSolution> retVal = Lists.newArrayList();

        for (SchedulingTeam team : plan.getTeams()) {
            if (team.getPlanningMode() == PlanningMode.Scrum) {
                retVal.addAll(RestSchedulingSolutionSprintFactory.createSprintsForTeam(team.getId(), planSolution));
            }
        }

        return retVal;
    }
}
