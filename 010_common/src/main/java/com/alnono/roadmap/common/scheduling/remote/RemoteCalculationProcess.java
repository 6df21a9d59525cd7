/*
 * Runs a scheduling calculation through RemoteCalculation in create, trigger, waitForSolution
 * order and turns the returned solution into a CalculationResult. I/O failures are logged and
 * converted into a RemoteStatusException with an ERROR state, while interruption and remote error
 * states propagate unchanged.
 */
package com.alnono.roadmap.common.scheduling.remote;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;
import com.alnono.roadmap.common.rest.exceptions.PluginServerInfoProvider;
import com.alnono.roadmap.common.rest.exceptions.ServerInfoProvider;
import com.alnono.roadmap.common.scheduling.CalculationProcess;
import com.alnono.roadmap.common.scheduling.CalculationResult;
import com.alnono.roadmap.common.scheduling.CalculationState;
import com.alnono.roadmap.common.scheduling.CalculationVitalityHandler;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;

import java.io.IOException;

public class RemoteCalculationProcess implements CalculationProcess
{
	private static final Log LOGGER = Log.with(RemoteCalculationProcess.class);

	private final SchedulingPlan schedulingPlan;
	private final String calculationId;
	private final FeatureExtension featureExtension;
	private final MetaDataUtils metaDataUtils;
	private final CalculationVitalityHandler vitalityHandler;
	private final ServerInfoProvider serverInfoProvider;

	public RemoteCalculationProcess(SchedulingPlan schedulingPlan, String calculationId,
			FeatureExtension featureExtension, MetaDataUtils metaDataUtils, CalculationVitalityHandler vitalityHandler,
			ActiveObjectsUtilities activeObjectsUtilities)
	{
		this.schedulingPlan = schedulingPlan;
		this.calculationId = calculationId;
		this.featureExtension = featureExtension;
		this.metaDataUtils = metaDataUtils;
		this.vitalityHandler = vitalityHandler;

		// Built once from activeObjectsUtilities; used only when an I/O failure occurs and the
		// feature extension enables error server details.
		this.serverInfoProvider = new PluginServerInfoProvider(activeObjectsUtilities);
	}

	/**
	 * An IllegalStateException from create, when the location property is unset, is unchecked and
	 * not caught here, so it reaches the caller as is.
	 */
	@Override
	public CalculationResult execute() throws RemoteStatusException, InterruptedException
	{
		RemoteCalculation calculation;
		try
		{

			LOGGER.info("[%s] Starting remote calculation.", calculationId);

			calculation =
					RemoteCalculation.create(calculationId, featureExtension, schedulingPlan,
							metaDataUtils, vitalityHandler);
			calculation.trigger();
			RestSchedulingSolution solution = calculation.waitForSolution();

			LOGGER.info("[%s] Remote calculation has finished.", calculationId);
			// Missing solver creation or solve times are reported as -1.
			return new CalculationResult.Impl(calculationId, solution, solution.getSolverCreationTime() != null ?
					solution.getSolverCreationTime() : -1,
					solution.getSolveTime() != null ? solution.getSolveTime() : -1);

		}
		catch (IOException ex)
		{
			LOGGER.error("Error during remote calculation trigger.");
			LOGGER.exception(ex, Log.LogLevel.ERROR);

			// Server details go into the error state only when the feature extension enables them;
			// otherwise the Optional is absent.
			Optional<ServerInfoProvider> serverInfoProviderOptional =
					Optional.fromNullable(featureExtension.isErrorServerDetailsEnabled() ? serverInfoProvider : null);

			// The error state carries ERROR, the key 'remote-exception' and the original
			// IOException; callers read it through RemoteStatusException.getSolutionState.
			RestSolutionState errorState =
					new RestSolutionState(serverInfoProviderOptional, null,
							CalculationState.ERROR, "remote-exception", ex);
			throw new RemoteStatusException(errorState);
		}
	}
}
