/*
 * Turns a plan and its computed schedule into one XML-bindable result object. The static from
 * method runs private helpers that each read the plan and/or the solution to build assignments,
 * teams, streams, stages, sprints and annotations. It then hands the lists to the public
 * constructor, which also copies the plan configuration's planning unit. Because the access type
 * is NONE, only the fields marked XmlElement are bound.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestMissingTeamWorktypeAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestMissingWorktypeAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestNotFullyScheduledAnnotation;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;
import com.alnono.roadmap.common.scheduling.retrafo.ISprintStatistics;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.problem.MissingWorkTypePerTeamViolation;
import com.alnono.roadmap.scheduling.data.problem.MissingWorkTypeViolation;
import com.alnono.roadmap.scheduling.data.problem.ViolationType;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.UnstructuredItemNotFullyScheduledWarning;
import com.alnono.roadmap.scheduling.data.solution.WarningType;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The complete set of results of a schedule operation
 */
@XmlRootElement(name = "solution")
@XmlAccessorType(XmlAccessType.NONE)
public class RestSchedulingSolution {

   @XmlElement
   private Long version;

   @XmlElement
   private Boolean isReplanned;

   @XmlElement
   private Long replannedDate;

   @XmlElement
   private Long planStartTimestamp;

   @XmlElement
   private List<RestSchedulingAssignment> assignments;

   @XmlElement
   private List<RestTeamEntry> teams;

   @XmlElement
   private List<RestStageEntry> stages;

   @XmlElement
   private List<RestStreamEntry> streams;

   @XmlElement
   private List<RestSprintSolution> sprints;

   @XmlElement
   private List<RestSchedulingAnnotation> annotations;

   /**
    * Leaves every field null, so isValid returns false on an instance built this way until a
    * planning unit is bound.
    */
   @Deprecated
   // do not use manually; use .from() instead!
   private RestSchedulingSolution() {
   }

   @XmlElement
   private String planningUnit;

   /**
    * The lists are stored by reference, not copied. planConfiguration must be non-null because its
    * planning unit is read unconditionally.
    */
   public RestSchedulingSolution(Long version, Long replannedDate, Long planStartTimestamp, IPlanConfiguration planConfiguration,
                                 List<RestSchedulingAssignment> assignments, List<RestTeamEntry> teams, List<RestStreamEntry> streams, List<RestStageEntry> stages,
                                 List<RestSprintSolution> sprints, List<RestSchedulingAnnotation> annotations) {
      this.version = version;
      this.replannedDate = replannedDate;
      // No else branch: a null date leaves isReplanned null, so serialized output omits it instead
      // of writing false.
      if (this.replannedDate != null)
         this.isReplanned = true;
      this.planStartTimestamp = planStartTimestamp;
      this.assignments = assignments;
      this.teams = teams;
      this.streams = streams;
      this.stages = stages;
      this.sprints = sprints;
      this.annotations = annotations;
      this.planningUnit = planConfiguration.getPlanningUnit();
   }

   /**
    * The planning unit comes straight from the plan configuration, so a configuration without one
    * gives an invalid solution even if every list is filled.
    */
   public boolean isValid() {
      return planningUnit != null;
   }

   /**
    * Each helper reads only the plan and/or solution and shares no state with the others, so their
    * call order does not change the result. newSolution is the same object as planSolution.
    */
   public static RestSchedulingSolution from(IPlan plan, IPlanSolution planSolution) {

      Long solutionVersion = planSolution.getVersion();
      IPlanSolution newSolution = planSolution;

      List<RestSchedulingAssignment> assignments = createAssignments(plan, planSolution);
      List<RestTeamEntry> teams = createTeams(plan);
      List<RestStreamEntry> streams = createStreams(plan, planSolution);
      List<RestStageEntry> stages = createStages(plan);
      List<RestSprintSolution> sprints = createSprints(plan, planSolution);
      List<RestSchedulingAnnotation> annotations = createAnnotations(plan, newSolution.getScheduleAnnotations().getViolations(), newSolution
            .getScheduleAnnotations().getWarnings());
      // The plan date is an optional; orNull turns an absent date into null, which leaves the
      // solution unmarked as replanned.
      return new RestSchedulingSolution(solutionVersion, plan.getDate().orNull(), planSolution.getPlanStartTimestamp(),
                                        plan.getPlanConfiguration(), assignments, teams, streams, stages, sprints, annotations);
   }

   /**
    * Violations come first and warnings after, each in its set's iteration order. The violation id
    * doubles as the key into the plan's work item map. Each cast needs the reported type to match
    * the concrete class, for example a MissingTeamSkills violation must be a
    * MissingWorkTypePerTeamViolation.
    */
   private static List<RestSchedulingAnnotation> createAnnotations(IPlan plan, Set<IScheduleViolation> violations, Set<IScheduleWarning> warnings) {
      List<RestSchedulingAnnotation> retVal = Lists.newArrayList();
      for (IScheduleViolation violation : violations) {
         RestSchedulingAnnotation annotation;
         switch (violation.getViolationType()) {
            case MissingTeamSkills:
               annotation = new RestMissingTeamWorktypeAnnotation(violation.getId(), ViolationType.translateViolationType(violation
                     .getViolationType()), plan.getWorkItemMap().get(violation.getId()),
                     ((MissingWorkTypePerTeamViolation) violation).getMissingResourceTypeMap());
               break;
            case MissingWorkType:
               annotation = new RestMissingWorktypeAnnotation(violation.getId(), ViolationType.translateViolationType(violation
                     .getViolationType()), plan.getWorkItemMap().get(violation.getId()),
                     ((MissingWorkTypeViolation) violation).getMissingWorkTypes());
               break;
            default:
               annotation = new RestSchedulingAnnotation(violation.getId(), ViolationType.translateViolationType(violation.getViolationType()));
               break;
         }
         retVal.add(annotation);
      }

      for (IScheduleWarning warning : warnings) {
         RestSchedulingAnnotation annotation;
         switch (warning.getWarningType()) {
            case NotFullyScheduled:
               annotation = new RestNotFullyScheduledAnnotation(warning.getId(), WarningType.translateWarningType(warning.getWarningType()),
                     ((UnstructuredItemNotFullyScheduledWarning) warning).getUnscheduledWorkAmount());
               break;
            case SprintExceeded:
            // SprintExceeded shares the generic annotation with unknown warning types. It is still
            // built here even when the check below drops it.
            default:
               annotation = new RestSchedulingAnnotation(warning.getId(), WarningType.translateWarningType(warning.getWarningType()));
               break;
         }
         // sprint exceeded warnings are only added if enabled in the plan configuration
         if (warning.getWarningType() != WarningType.SprintExceeded
               || (warning.getWarningType() == WarningType.SprintExceeded && plan.getPlanConfiguration().getSprintExceededWarn()))
            retVal.add(annotation);
      }
      return retVal;
   }

   public Long getVersion() {
      return version;
   }

   /**
    * Builds three id lookups for the assignment function: story to parent epic, epic to parent
    * initiative, and skill to stage. Every story must have a parent because its parent id is read
    * without a null check. An epic without a parent maps to "-1". Copying the lazy transform into
    * a new list evaluates every assignment once, here.
    */
   private static List<RestSchedulingAssignment> createAssignments(IPlan plan, IPlanSolution solution) {
      final Map<String, String> epicsPerStory = Maps.newHashMap();
      for (IWorkItem story : plan.getStories())
         epicsPerStory.put(story.getId(), story.getParent().getId());

      final Map<String, String> initiativesPerEpic = Maps.newHashMap();
      for (IWorkItem workItem : plan.getWorkItems())
         if (workItem.getType() == WorkItems.Types.EPIC)
            initiativesPerEpic.put(workItem.getId(), workItem.getParent() != null ? workItem.getParent().getId() : "-1");

      final Map<String, String> stagesPerSkill = Maps.newHashMap();
      for (IStage stage : plan.getStages()) {
         // Each stage also gets a synthetic key, so stage "s1" with skills "a" and "b" yields
         // stageSkill-s1→s1, a→s1 and b→s1. A skill listed under two stages maps to whichever
         // stage comes later in iteration.
         stagesPerSkill.put("stageSkill-" + stage.getId(), stage.getId());
         for (ISkill skill : stage.getSkills())
            stagesPerSkill.put(skill.getId(), stage.getId());
      }

      return Lists.newArrayList(Iterables.transform(solution.getSchedulingAssignments(), RestSchedulingAssignment
            .createFunction(initiativesPerEpic, epicsPerStory, stagesPerSkill)));
   }

   private static List<RestTeamEntry> createTeams(IPlan plan) {
      List<RestTeamEntry> retVal = Lists.newArrayList();
      for (ITeam team : plan.getTeams()) {
         Integer weeksPerSprint = team.getWeeksPerSprint();
         // Falls back to the plan-wide sprint length, e.g. a team with no own length and a global
         // length of 2 gets 2.
         if (weeksPerSprint == null)
            weeksPerSprint = plan.getPlanConfiguration().getGlobalSprintLength();

         List<RestResourceEntry> resources = Lists.newArrayList();
         // A null resource collection is treated like an empty one, so the team entry always
         // carries a list.
         if (team.getResources() != null) {
            for (IResource resource : team.getResources()) {
               resources.add(new RestResourceEntry(resource));
            }
         }
         // The planning mode is converted with toString, so every team needs a non-null planning
         // mode.
         retVal.add(new RestTeamEntry(team.getId(), team.getTitle(), team.getPlanningMode().toString(), weeksPerSprint, resources));
      }
      return retVal;
   }

   private static List<RestStreamEntry> createStreams(IPlan plan, IPlanSolution planSolution) {
      // Produces one stream entry per plan stream, each built by a function bound to this
      // solution.
      return Lists.newArrayList(Iterables.transform(plan.getStreams(), RestStreamEntry.createFromFunction(planSolution)));
   }

   /**
    * One stage entry per plan stage, in the plan's stage order.
    */
   private static List<RestStageEntry> createStages(IPlan plan) {
      List<RestStageEntry> stages = Lists.newArrayList();
      for (IStage stage : plan.getStages()) {
         stages.add(new RestStageEntry(stage));
      }
      return stages;
   }

   /**
    * Only Scrum teams contribute sprints. The result is grouped by team in plan order, and each
    * group is sorted by sprint index.
    */
   private static List<RestSprintSolution> createSprints(IPlan plan, IPlanSolution planSolution) {
      List<RestSprintSolution> retVal = Lists.newArrayList();
      for (ITeam team : plan.getTeams())
         if (team.getPlanningMode() == PlanningMode.Scrum)
            retVal.addAll(createSprintsForTeam(team.getId(), planSolution));
      return retVal;
   }

   /**
    * Scans all sprint statistics of the solution for each team, keeping those whose team id equals
    * teamId. The predicate calls getTeamId on each entry without a null check, so neither the
    * entry nor its team id may be null.
    */
   private static List<RestSprintSolution> createSprintsForTeam(final String teamId, IPlanSolution planSolution) {
      List<RestSprintSolution> retVal = Lists.newArrayList();
      List<ISprintStatistics> sprintListForTeam = Lists.newArrayList(Sets.filter(planSolution.getPlanStatistics().getSprintStatistics(),
            new Predicate<ISprintStatistics>() {
               @Override
               public boolean apply(@Nullable ISprintStatistics sprintStatistics) {
                  return sprintStatistics.getTeamId().equals(teamId);
               }
            }));

      // Sorts by ascending index, e.g. filtered indices 3, 1, 2 become 1, 2, 3. Collections.sort
      // is stable, so equal indices keep their filtered order.
      Collections.sort(sprintListForTeam, new Comparator<ISprintStatistics>() {
         @Override
         public int compare(ISprintStatistics o1, ISprintStatistics o2) {
            return new Integer(o1.getIndex()).compareTo(o2.getIndex());
         }
      });

      for (ISprintStatistics sprintStatistics : sprintListForTeam) {
         // The sprint id is the index as decimal text, e.g. index 4 gives "4". It is paired with
         // teamId because indices repeat across teams.
         RestSprintSolution sprint = RestSprintSolution.create(String.valueOf(sprintStatistics.getIndex()), teamId, sprintStatistics);
         retVal.add(sprint);
      }

      return retVal;
   }

}
