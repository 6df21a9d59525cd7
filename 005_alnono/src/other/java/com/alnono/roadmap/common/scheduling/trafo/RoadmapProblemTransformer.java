/*
 * Turns a plan into a scheduling problem data source by running four transformers in a fixed order
 * and assembling their outputs. Settings go first because their resource type mapping feeds the
 * team transformer and their processing definition feeds the backlog transformer. The time plan
 * and the team result must both exist before the backlog is transformed. Resource groups and the
 * backlog's processing items then yield statistics, and all parts are wrapped in a RoadmapProblem
 * and a RoadmapProblemDataSource. Each call is timed by a named stopwatch.
 */
package com.alnono.roadmap.common.scheduling.trafo;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.backlog.BacklogTransformer;
import com.alnono.roadmap.common.scheduling.trafo.release.TimePlanTransformer;
import com.alnono.roadmap.common.scheduling.trafo.settings.ISettingsTransformationResult;
import com.alnono.roadmap.common.scheduling.trafo.settings.SettingsTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.ITeamTransformationResult;
import com.alnono.roadmap.common.scheduling.trafo.teams.TeamTransformer;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transformer for making from a plan a problem data source usable by the
 * scheduling engine.
 * 
 */
@Immutable
public class RoadmapProblemTransformer implements IRoadmapPlanningProblemTransformer {

	private static final Logger LOGGER = LoggerFactory.getLogger(RoadmapProblemTransformer.class);

	private final TeamTransformer teamTransformer;

	/**
	 * The field shares its type's name; in createProblemDataSource the name BacklogTransformer
	 * resolves to this field, since Java prefers a variable over a type when a simple name is
	 * ambiguous, so renaming either one changes how that call reads.
	 */
	private final BacklogTransformer BacklogTransformer;

	private final SettingsTransformer settingsTransformer;

	private final TimePlanTransformer timePlanTransformer;

	/**
	 * Package-private and stores its arguments without null checks; createInstance is the public
	 * way to build a wired instance.
	 */
	RoadmapProblemTransformer(TeamTransformer teamTransformer, BacklogTransformer BacklogTransformer,
			SettingsTransformer settingsTransformer, TimePlanTransformer timePlanTransformer) {
		this.teamTransformer = teamTransformer;
		this.BacklogTransformer = BacklogTransformer;
		this.settingsTransformer = settingsTransformer;
		this.timePlanTransformer = timePlanTransformer;
	}

	@Override
	public IRoadmapProblemDataSource createProblemDataSource(IPlan plan) throws CyclesDetectedException,
			NoEstimatedWorkItemsDefinedException {
		// Looked up by name from the global SimonManager, so every call on every instance adds its
		// split to the same "transformation" stopwatch.
		Stopwatch stopwatch = SimonManager.getStopwatch("transformation");
		Split split = stopwatch.start();
		try {
			LOGGER.debug("create portfolio planning problem instance for plan: {}", plan);
			// determine resource type mapping and processing definition
			ISettingsTransformationResult settingsTransformation = settingsTransformer
					.transformSettings(plan);
			// obtain plan configuration
			IPlanConfiguration planConfiguration = plan.getPlanConfiguration();
			// determine resource groups from teams
			ITeamTransformationResult teamTransformationResult = teamTransformer.createResourceGroups(
					plan.getTeams(), settingsTransformation.getResourceTypeMapping(), planConfiguration);
			// Used twice below, for the statistics and for the problem itself, so both see the
			// same set of groups.
			Set<IResourceGroup> resourceGroups = teamTransformationResult.getResourceGroups();
			// convert plan to time plan
			ITimePlan timePlan = timePlanTransformer.transformTimePlan(plan);
			// convert backlog items to scheduling backlog
			IBacklog backlog = BacklogTransformer.transformBacklog(plan, teamTransformationResult, timePlan,
					settingsTransformation.getProcessingDefinition());
			// create problem statistics
			IRoadmapProblemStatistics statistics = RoadmapProblemStatistics.createInstance(Sets.newHashSet(backlog.getProcessingItems()), resourceGroups);
			// create roadmap problem
			IRoadmapProblem problem = new RoadmapProblem(backlog, resourceGroups,
					timePlan, settingsTransformation.getProcessingDefinition(), statistics);
			// create data source for this
			IRoadmapProblemDataSource dataSource = new RoadmapProblemDataSource(problem);
			LOGGER.debug("created data source: {}", dataSource);
			// return result
			return dataSource;
		} finally {
			// Runs even when a transformer throws CyclesDetectedException or
			// NoEstimatedWorkItemsDefinedException, so failed transformations are timed as well.
			split.stop();
		}
	}

	/**
	 * Factory method for getting a instance with the required dependencies
	 * 
	 * @param timeTransformer
	 *            transformer for time entities, must not be null
	 * @return the instance of the problem transformer
	 */
	public static RoadmapProblemTransformer createInstance(ITimeTransformer timeTransformer) {
		// Fails here rather than later inside one of the transformers that receive the time
		// transformer.
		Preconditions.checkNotNull(timeTransformer, "time transformer must not be null");

		// create various dependent instances of transformers
		TeamTransformer teamTrafo = new TeamTransformer(timeTransformer);
		// The team, backlog and time plan transformers share the one time transformer; the
		// settings transformer needs none.
		RoadmapProblemTransformer instance = new RoadmapProblemTransformer(teamTrafo,
				new BacklogTransformer(timeTransformer), new SettingsTransformer(),
				new TimePlanTransformer(timeTransformer));
		return instance;
	}
}
