/*
 * Converts a SchedulingPlan into a RoadmapProblemDataSource by running a chain of transformers in
 * a fixed order. Settings come first, because their resource type mapping feeds team
 * transformation and their processing definition feeds the backlog. Teams and the time plan are
 * built next, since the backlog transformer takes both. The backlog's processing items and the
 * resource groups then yield problem statistics, and everything is packed into a RoadmapProblem
 * wrapped in the data source. The plan's planning unit decides which team transformer runs, and
 * the whole conversion is timed with a JavaSimon stopwatch.
 */
package com.alnono.roadmap.common.scheduling.trafo;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.plans.SchedulingConfig;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.scheduling.common.SchedulingFeatureSettings;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.backlog.BacklogTransformer;
import com.alnono.roadmap.common.scheduling.trafo.release.TimePlanTransformer;
import com.alnono.roadmap.common.scheduling.trafo.settings.SchedulingConfigurationTransformationResult;
import com.alnono.roadmap.common.scheduling.trafo.settings.SettingsTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.PointBasedTeamsTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.TeamsTransformationResult;
import com.alnono.roadmap.common.scheduling.trafo.teams.TeamsTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.TimeBasedTeamsTransformer;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblemDataSource;
import com.alnono.roadmap.scheduling.data.problem.RoadmapProblem;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.IBacklog;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.roadmap.scheduling.data.work.RoadmapProblemStatistics;
import com.alnono.util.graph.CyclesDetectedException;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.javasimon.SimonManager;
import org.javasimon.Split;
import org.javasimon.Stopwatch;

/**
 * Transformer class that creates all transformation related instances
 */
@Immutable
public class RoadmapProblemTransformer implements IRoadmapPlanningProblemTransformer {

	private static final Log LOGGER = Log.with(RoadmapProblemTransformer.class);

	private final TimeBasedTeamsTransformer timeBasedTeamTransformer;

	private final PointBasedTeamsTransformer pointBasedTeamTransformer;

	private final BacklogTransformer backlogTransformer;

	private final SettingsTransformer settingsTransformer;

	private final TimePlanTransformer timePlanTransformer;

	/**
	 * Package-private; outside the package, instances come from createInstance, which builds all
	 * five transformers.
	 */
	RoadmapProblemTransformer(final TimeBasedTeamsTransformer timeBasedTeamTransformer,
			final PointBasedTeamsTransformer pointBasedTeamTransformer, final BacklogTransformer backlogTransformer,
			final SettingsTransformer settingsTransformer, final TimePlanTransformer timePlanTransformer) {
		this.timeBasedTeamTransformer = timeBasedTeamTransformer;
		this.pointBasedTeamTransformer = pointBasedTeamTransformer;
		this.backlogTransformer = backlogTransformer;
		this.settingsTransformer = settingsTransformer;
		this.timePlanTransformer = timePlanTransformer;
	}

	/**
	 * Creates the roadmap problem domain model.
	 * 
	 * @param plan
	 *            the plan including all input and output
	 * @return the returned instance
	 * @throws CyclesDetectedException
	 *             this exception is thrown if there are cyclic dependencies in
	 *             the backlog
	 * @throws NoEstimatedWorkItemsDefinedException
	 *             if no item has set estimates
	 */
	@Override
	public IRoadmapProblemDataSource createProblemDataSource(final SchedulingPlan plan)
			throws CyclesDetectedException, NoEstimatedWorkItemsDefinedException {

		Stopwatch stopwatch = SimonManager.getStopwatch("transformation");
		// The split is stopped in the finally block, so the "transformation" stopwatch also
		// records runs that end in an exception.
		Split split = stopwatch.start();
		try {

			LOGGER.debug("create portfolio planning problem instance for plan: {}", plan);

			SchedulingConfigurationTransformationResult settingsTransformation = settingsTransformer
					.transformSettings(plan);

			SchedulingConfig planConfiguration = plan.getPlanConfiguration();
			TeamsTransformer teamTransformer = selectTeamTransformer(planConfiguration.getPlanningUnit());
			// The team result carries the resource groups and is handed to the backlog transformer
			// below, so this call must come before backlog creation.
			TeamsTransformationResult teamTransformationResult = teamTransformer.createResourceGroups(plan.getTeams(),
					settingsTransformation.getResourceTypeMapping(), plan);

			Set<IResourceGroup> resourceGroups = teamTransformationResult.getResourceGroups();

			ITimePlan timePlan = timePlanTransformer.transformTimePlan(plan);

			IBacklog backlog = backlogTransformer.transformBacklog(plan, teamTransformationResult, timePlan,
					settingsTransformation.getProcessingDefinition());

			// Statistics take a set copy of the backlog's processing items together with the
			// resource groups.
			IRoadmapProblemStatistics statistics = RoadmapProblemStatistics.createInstance(
					Sets.newHashSet(backlog.getProcessingItems()), resourceGroups);

			IRoadmapProblem problem = new RoadmapProblem(backlog, resourceGroups, timePlan,
					settingsTransformation.getProcessingDefinition(), statistics);

			RoadmapProblemDataSource dataSource = new RoadmapProblemDataSource(problem);

			LOGGER.debug("created data source: {}", dataSource);

			return dataSource;

		} finally {
			split.stop();
		}
	}

	/**
	 * The DAYS or HOURS unit strings pick the time-based transformer; any other string picks the
	 * point-based one, and a null unit throws NullPointerException on equals.
	 */
	private TeamsTransformer selectTeamTransformer(final String planningUnit) {
		return planningUnit.equals(PlanningUnit.DAYS.unit()) || planningUnit.equals(PlanningUnit.HOURS.unit())
				? timeBasedTeamTransformer : pointBasedTeamTransformer;
	}

	/**
	 * Factory method.
	 * 
	 * @param timeTransformer
	 *            the time transformer
	 * @param featureExtension
	 *            the feature extensions
	 * @return the created instance
	 */
	public static RoadmapProblemTransformer createInstance(final ITimeTransformer timeTransformer,
			SchedulingFeatureSettings featureExtension) {
		// Only the time transformer is checked; the team, backlog and time plan transformers share
		// it, while the feature settings go only to SettingsTransformer.
		Preconditions.checkNotNull(timeTransformer, "time transformer must not be null");

		return new RoadmapProblemTransformer(new TimeBasedTeamsTransformer(timeTransformer),
				new PointBasedTeamsTransformer(timeTransformer), new BacklogTransformer(timeTransformer),
				SettingsTransformer.createInstance(featureExtension), new TimePlanTransformer(timeTransformer));
	}
}
