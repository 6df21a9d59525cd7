/*
 * Decides whether one work item, given its aggregated work demand and its optional assignment
 * restriction, breaks a scheduling rule, and returns at most one violation. The checks run in a
 * fixed order and the first hit wins. A missing assignment is reported at once. Epics go only to
 * the epic skills detector. Other items go to the story skills detector and then to the stage
 * restriction detector. The three detectors are held in final fields, and the class only delegates
 * to them.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.scheduling.trafo.teams.TeamsTransformationResult;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.problem.MissingWorkTypePerTeamViolation;
import com.alnono.roadmap.scheduling.data.problem.MissingWorkTypeViolation;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class ViolationDetector implements IViolationDetector {

    private static final Log LOGGER = Log.with(ViolationDetector.class);

    private final IStorySkillsViolationDetector storySkillViolationDetector;

    private final IStageRestrictionViolationDetecor stageRestrictionViolationDetector;

    private final IEpicSkillsViolationDetector epicSkillsViolationDetector;

    /**
     * Lets callers supply their own detectors; the public no-argument constructor wires in the
     * default implementations of all three.
     */
    ViolationDetector(IStorySkillsViolationDetector storySkillViolationDetector,
                      IStageRestrictionViolationDetecor stageRestrictionViolationDetector,
                      IEpicSkillsViolationDetector epicSkillsViolationDetector) {
        this.storySkillViolationDetector = storySkillViolationDetector;
        this.stageRestrictionViolationDetector = stageRestrictionViolationDetector;
        this.epicSkillsViolationDetector = epicSkillsViolationDetector;
    }

    public ViolationDetector() {
        this(new StorySkillsViolationDetector(), new StageRestrictionViolationDetector(), new EpicSkillsViolationDetector());
    }

    @Override
    public Optional<IScheduleViolation> tryFindViolation(IAggregatedWorkPackage workDemand, SchedulingWorkItem workItem,
                                                         Optional<AssignmentRestriction> assignment,
                                                         TeamsTransformationResult teamTransformation, int maxResourcesPerStage) {

        LOGGER.debug("try find violation for work item: %s", workItem);

        String workItemId = workItem.getId();
        Optional<String> fixedTeam = workItem.getTeamId();
        Set<IResourceType> specifiedResourceTypes = workDemand.getResourceTypes();
        // The type is an Integer compared through WorkItems.Types.EPIC.equals, so a null type
        // counts as not an epic here.
        Integer type = workItem.getType();

        // When there is no assignment, no detector runs, and the violation lists every resource
        // type that the demand asks for.
        if (!assignment.isPresent()) {
            MissingWorkTypeViolation violation = new MissingWorkTypeViolation(workItemId, specifiedResourceTypes);
            // A non-epic item pinned to a team gets the per-team form instead. For example, with
            // team "T1" and resource types dev and qa, the map holds T1 mapped to the ids of dev
            // and qa. An epic keeps the plain form even when it has a fixed team.
            if (fixedTeam.isPresent()) {
                LOGGER.debug("encountered fixed team: %s", fixedTeam);
                if (WorkItems.Types.EPIC.equals(type)) {
                    return Optional.of((IScheduleViolation) violation);
                }
                Map<String, Set<String>> missingsMap = Maps.newHashMap();
                missingsMap.put(fixedTeam.get(), RmIdentifiableUtils.getIds(specifiedResourceTypes));
                return Optional.of((IScheduleViolation) new MissingWorkTypePerTeamViolation(workItemId, missingsMap));
            }
            return Optional.of((IScheduleViolation) violation);
        }

        // Epics stop here: the story and stage checks never run for them, whatever the epic
        // detector returns.
        if (WorkItems.Types.EPIC.equals(type)) {
            return epicSkillsViolationDetector.tryFindMissingSkillViolation(workItem.getId(), workDemand.getResourceTypes(), assignment.get());
        }

        // Of the team transformation, only the ignored teams are used, and only by this check.
        Optional<IScheduleViolation> missingTypeViolation = storySkillViolationDetector.tryFindMissingTypeViolation(workItem,
                workDemand.getResourceTypes(), assignment.get(), teamTransformation.getIgnoredTeams());
        if (missingTypeViolation.isPresent()) {
            return missingTypeViolation;
        }

        // Reached only when the story check found nothing; maxResourcesPerStage is used by this
        // check alone.
        return stageRestrictionViolationDetector.tryFindRestrictionViolation(workItemId, workDemand, assignment.get(),
                maxResourcesPerStage);
    }
}
