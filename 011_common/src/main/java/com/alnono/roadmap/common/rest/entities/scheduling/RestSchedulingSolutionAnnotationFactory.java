/*
 * Maps each schedule violation and warning to a REST annotation and returns them in one list, all
 * violations first and then the warnings, each group in its set's iteration order. Violations and
 * warnings of some types are cast to their concrete classes so their annotations can carry extra
 * detail, and every other type gets a plain annotation with its id and type name. Violation type
 * names go through ViolationType.translateViolationType, while warning type names come from
 * toString. The plan supplies the work items that missing-skill annotations refer to, and the
 * setting that decides whether sprint-exceeded warnings are kept.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestMissingTeamWorktypeAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestMissingWorktypeAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestNotFullyScheduledAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestPlanningHorizonAnnotation;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.problem.MissingWorkTypePerTeamViolation;
import com.alnono.roadmap.scheduling.data.problem.MissingWorkTypeViolation;
import com.alnono.roadmap.scheduling.data.problem.ViolationType;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.PlanningHorizonReachedAnnotation;
import com.alnono.roadmap.scheduling.data.solution.UnstructuredItemNotFullyScheduledWarning;
import com.alnono.roadmap.scheduling.data.solution.WarningType;

import java.util.List;
import java.util.Set;

/**
 * Turns the violations and warnings of a schedule into the annotations of its REST solution.
 */
class RestSchedulingSolutionAnnotationFactory {

    /**
     * The class has only static methods, and the private constructor keeps callers to those
     * methods.
     */
    private RestSchedulingSolutionAnnotationFactory() {
    }

    /**
     * Returns a new mutable list, which is empty when both sets are empty. A violation of type
     * MissingTeamSkills must be a MissingWorkTypePerTeamViolation, and one of type MissingWorkType
     * must be a MissingWorkTypeViolation; otherwise the cast throws a ClassCastException. The
     * annotation for a SprintExceeded warning is built even when the plan setting then drops it.
     */
    static List<RestSchedulingAnnotation> createAnnotations(SchedulingPlan plan, Set<IScheduleViolation> violations,
                                                            Set<IScheduleWarning> warnings) {
        List<RestSchedulingAnnotation> retVal = Lists.newArrayList();
        for (IScheduleViolation violation : violations) {
            RestSchedulingAnnotation annotation;
            // These two violation types carry extra detail and are cast to their concrete classes.
            // Every other type gets a plain annotation with its id and translated type.
            switch (violation.getViolationType()) {
                case MissingTeamSkills:
                    // getWorkItem looks up the violation id as a work item id, so the annotation
                    // carries null when the plan has no item with that id.
                    annotation = new RestMissingTeamWorktypeAnnotation(violation.getId(),
                            ViolationType.translateViolationType(violation.getViolationType()), getWorkItem(plan, violation.getId()),
                            ((MissingWorkTypePerTeamViolation) violation).getMissingResourceTypeMap());
                    break;
                case MissingWorkType:
                    annotation = new RestMissingWorktypeAnnotation(violation.getId(),
                            ViolationType.translateViolationType(violation.getViolationType()), getWorkItem(plan, violation.getId()),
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
                    // The warning must be an UnstructuredItemNotFullyScheduledWarning. Its
                    // unscheduled work amount is widened to double for the annotation.
                    annotation = new RestNotFullyScheduledAnnotation(warning.getId(), warning.getWarningType().toString(),
                            (double) ((UnstructuredItemNotFullyScheduledWarning) warning).getUnscheduledWorkAmount());
                    break;
                case PlanningHorizonReached:
                    // The warning object itself must be a PlanningHorizonReachedAnnotation, and
                    // RestPlanningHorizonAnnotation.create turns it into the REST form.
                    annotation = RestPlanningHorizonAnnotation.create((PlanningHorizonReachedAnnotation) warning);
                    break;
                default:
                    annotation = new RestSchedulingAnnotation(warning.getId(), warning.getWarningType().toString());
                    break;
            }
            // sprint exceeded warnings are only added if enabled in the plan configuration
            if (warning.getWarningType() != WarningType.SprintExceeded
                    || plan.getPlanConfiguration().getSprintExceededWarn()) {
                retVal.add(annotation);
            }
        }
        return retVal;
    }

    /**
     * The plan's work item with the given id; null when the plan has none.
     */
    private static SchedulingWorkItem getWorkItem(SchedulingPlan plan, String workItemId) {
        // orNull turns the Guava Optional returned by the plan into either the work item or null.
        return plan.getWorkItem(workItemId).orNull();
    }
}
