package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.scheduling.trafo.teams.ITeamTransformationResult;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compares work demand with assignment restrictions and decides if they are
 * compatible.
 * 
 */
@Immutable
class ViolationDetector implements IViolationDetector {

	private static final Logger LOGGER = LoggerFactory.getLogger(ViolationDetector.class);

	private final IStorySkillsViolationDetector storySkillViolationDetector;

	private final IStageRestrictionViolationDetecor stageRestrictionViolationDetector;

	private final IEpicSkillsViolationDetector epicSkillsViolationDetector;

	ViolationDetector(IStorySkillsViolationDetector storySkillViolationDetector,
			IStageRestrictionViolationDetecor stageRestrictionViolationDetector,
			IEpicSkillsViolationDetector epicSkillsViolationDetector) {
		super();
		this.storySkillViolationDetector = storySkillViolationDetector;
		this.stageRestrictionViolationDetector = stageRestrictionViolationDetector;
		this.epicSkillsViolationDetector = epicSkillsViolationDetector;
	}

	public ViolationDetector() {
		this(new StorySkillsViolationDetector(), new StageRestrictionViolationDetector(),
				new EpicSkillsViolationDetector());
	}

	/**
	 * Epics with an assignment are judged only by the epic skill detector, so the per-stage
	 * resource limit never applies to them.
	 */
	@Override
	public Optional<IScheduleViolation> tryFindViolation(IAggregatedWorkPackage workDemand, IWorkItem workItem,
			Optional<IAssignmentRestriction> assignment, ITeamTransformationResult teamTransformation,
			int maxResourcesPerStage) {
		// TODO, in fact instead of the work demand we must regard assigned
		// stages here
		// TODO add type -> collection of violation detectors to improve design

		LOGGER.debug("try find violation for work item: {}", workItem);

		String workItemId = workItem.getId();
		Optional<ITeam> fixedTeam = workItem.getTeam();
		Set<IResourceType> specifiedResourceTypes = workDemand.getResourceTypes();
		// Compared with equals because the type is a boxed Integer; a null type goes down the
		// non-epic branches.
		Integer type = workItem.getType();

		// The restriction transformer returns absent for an unmapped team or unmatched resource
		// ids; every specified resource type is then reported as missing.
		if (!assignment.isPresent()) {
			IScheduleViolation epicViolation = new MissingWorkTypeViolation(workItemId, specifiedResourceTypes);
			if (fixedTeam.isPresent()) {
				// if a fixed team is assigned, non-epic items get special
				// violations of type per team
				LOGGER.debug("encountered fixed team: {}", fixedTeam.get());
				if (WorkItems.Types.EPIC.equals(type)) {
					// for epics we currently don't need to specify if
					// individual teams might work on the item - a violation of
					// that type will force the epic to be excluded from
					// planning - no matter the reason for it
					return Optional.of(epicViolation);
				} else {
					// we assume here that an assigned team means no other team
					// can work on the item - so we have a single team assigned
					// to handle instead of a resource group with its teams
					Map<String, Set<String>> missingsMap = Maps.newHashMap();
					// Keyed by the fixed team's id, listing the ids of all specified resource
					// types, not only the ones the team lacks.
					missingsMap.put(fixedTeam.get().getId(), RmIdentifiableUtils.getIds(specifiedResourceTypes));
					IScheduleViolation scheduleViolation = new MissingWorkTypePerTeamViolation(workItemId, missingsMap);
					return Optional.of(scheduleViolation);
				}
			} else {
				return Optional.of(epicViolation);
			}
		} else if (WorkItems.Types.EPIC.equals(type)) {
			// TODO more clearly separate these important cases

			// we use epic violation detector for epics and story violation
			// detector for stories
			return epicSkillsViolationDetector.tryFindMissingSkillViolation(workItemId,
					workDemand.getResourceTypes(), assignment.get());
		} else {
			// Stories are checked for missing skills first; the stage combination check runs only
			// when no skill is missing.
			Optional<IScheduleViolation> missingTypeViolation = storySkillViolationDetector.tryFindMissingTypeViolation(
					workItemId, workDemand.getResourceTypes(), assignment.get(),
					teamTransformation.getIgnoredTeams());
			if (missingTypeViolation.isPresent()) {
				// no need to execute further tests
				return missingTypeViolation;
			}

			return stageRestrictionViolationDetector.tryFindRestrictionViolation(workItemId, workDemand,
					assignment.get(), maxResourcesPerStage);
		}
	}

}
