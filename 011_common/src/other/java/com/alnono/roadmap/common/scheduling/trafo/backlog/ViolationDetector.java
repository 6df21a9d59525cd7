/*
 * Finds the first scheduling violation for one work item by routing it to one of three detectors.
 * Without an assignment restriction, it builds the violation itself. Epics go only to the epic
 * skills detector. Stories go first to the story skills detector and, only when that finds
 * nothing, to the stage restriction detector along with the per-stage resource limit. The public
 * constructor supplies default detectors, and the package-private one accepts others.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.scheduling.trafo.teams.TeamsTransformationResult;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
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
     * Code in the same package can supply other detector implementations here. The arguments are
     * not null-checked, so a null detector fails only when its branch is reached.
     */
    ViolationDetector(IStorySkillsViolationDetector storySkillViolationDetector,
                      IStageRestrictionViolationDetecor stageRestrictionViolationDetector,
                      IEpicSkillsViolationDetector epicSkillsViolationDetector) {
        this.storySkillViolationDetector = storySkillViolationDetector;
        this.stageRestrictionViolationDetector = stageRestrictionViolationDetector;
        this.epicSkillsViolationDetector = epicSkillsViolationDetector;
    }

    public ViolationDetector() {
        this(new StorySkillsViolationDetector(),
                new StageRestrictionViolationDetector(),
                new EpicSkillsViolationDetector());
    }

    @Override
    public Optional<IScheduleViolation> tryFindViolation(IAggregatedWorkPackage workDemand, IWorkItem workItem,
                                                         Optional<IAssignmentRestriction> assignment, TeamsTransformationResult teamTransformation, int maxResourcesPerStage) {
        LOGGER.debug("try find violation for work item: {}", new Object[] { workItem });

        String workItemId = workItem.getId();
        Optional<ITeam> fixedTeam = workItem.getTeam();
        // These required resource types from the work demand feed every branch below.
        Set<IResourceType> specifiedResourceTypes = workDemand.getResourceTypes();
        Integer type = workItem.getType();

        // Without an assignment restriction, no pool can supply anything. An item without a fixed
        // team gets a MissingWorkTypeViolation listing all required types. A non-epic with a fixed
        // team instead gets a per-team violation that maps that team's id to all required type
        // ids.
        if (!assignment.isPresent()) {
            MissingWorkTypeViolation violation = new MissingWorkTypeViolation(workItemId, specifiedResourceTypes);
            if (fixedTeam.isPresent()) {
                LOGGER.debug("encountered fixed team: ", new Object[] { fixedTeam.get() });
                // Because the epic test is repeated inside the fixed-team branch, a fixed team
                // never turns an epic's violation into a per-team one.
                if (WorkItems.Types.EPIC.equals(type)) {
                    return Optional.of((IScheduleViolation) violation);
                }
                Map<String, Set<String>> missingsMap = Maps.newHashMap();
                missingsMap.put(fixedTeam.get().getId(), RmIdentifiableUtils.getIds(specifiedResourceTypes));
                return Optional.of((IScheduleViolation) new MissingWorkTypePerTeamViolation(workItemId, missingsMap));
            } else {
                return Optional.of((IScheduleViolation) violation);
            }
        }

        if (WorkItems.Types.EPIC.equals(type)) {
            // Epics skip the story skills and stage checks. The epic detector's result is returned
            // as it stands, including absent.
            return epicSkillsViolationDetector.tryFindMissingSkillViolation(workItem.getId(), workDemand.getResourceTypes(), assignment.get());
        }

        // The ignored teams from the team transformation are passed on so that they appear in a
        // per-team violation.
        Optional<IScheduleViolation> missingTypeViolation = storySkillViolationDetector.tryFindMissingTypeViolation(workItem, workDemand.getResourceTypes(), assignment.get(), teamTransformation.getIgnoredTeams());
        // The order matters: the stage check runs only when the story skills detector found every
        // required type in some pool, so a story with missing types reports that rather than a
        // resource count violation.
        if (missingTypeViolation.isPresent()) {
            return missingTypeViolation;
        }
        return stageRestrictionViolationDetector.tryFindRestrictionViolation(workItemId, workDemand, assignment.get(), maxResourcesPerStage);
    }
}
