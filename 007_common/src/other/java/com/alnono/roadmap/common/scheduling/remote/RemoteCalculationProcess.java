/*
 * Implements CalculationProcess by running the plan on the remote service. execute creates a
 * RemoteCalculation, triggers it and blocks until waitForSolution returns, then wraps the solution
 * with the calculation id. An IOException from any of these requests is logged and turned into a
 * RemoteStatusException carrying an ERROR state, so callers see one exception type for remote
 * request failures. Cancellation still surfaces as InterruptedException, and the
 * IllegalStateException for a missing location is not caught here.
 */
package com.alnono.roadmap.common.scheduling.remote;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;
import com.alnono.roadmap.common.rest.exceptions.PluginServerInfoProvider;
import com.alnono.roadmap.common.rest.exceptions.ServerInfoProvider;
import com.alnono.roadmap.common.scheduling.CalculationProcess;
import com.alnono.roadmap.common.scheduling.CalculationResult;
import com.alnono.roadmap.common.scheduling.CalculationState;
import com.alnono.roadmap.common.scheduling.CalculationVitalityHandler;
import com.alnono.roadmap.common.scheduling.common.SchedulingFeatureSettings;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;

import java.io.IOException;

public class RemoteCalculationProcess implements CalculationProcess {
	private static final Log LOGGER = Log.with(RemoteCalculationProcess.class);

	private final SchedulingPlan schedulingPlan;
	private final String calculationId;
	private final SchedulingFeatureSettings features;
	private final MetaDataUtils metaDataUtils;
	private final CalculationVitalityHandler vitalityHandler;
	private final ServerInfoProvider serverInfoProvider;

	public RemoteCalculationProcess(SchedulingPlan schedulingPlan, String calculationId,
			SchedulingFeatureSettings features, MetaDataUtils metaDataUtils, CalculationVitalityHandler vitalityHandler,
			ActiveObjectsUtilities activeObjectsUtilities) {
		this.schedulingPlan = schedulingPlan;
		this.calculationId = calculationId;
		this.features = features;
		this.metaDataUtils = metaDataUtils;
		this.vitalityHandler = vitalityHandler;

		// Used only to build the error state when a request fails.
		this.serverInfoProvider = new PluginServerInfoProvider(activeObjectsUtilities);
	}

	@Override
	public CalculationResult execute() throws RemoteStatusException, InterruptedException {
		try {
			RemoteCalculation calculation = RemoteCalculation.create(calculationId, features, schedulingPlan,
					metaDataUtils, vitalityHandler);
			calculation.trigger();

			RestSchedulingSolution solution = calculation.waitForSolution();
			// The solution comes from the remote side; the two -1 arguments are passed as they
			// stand.
			return new CalculationResult.Impl(calculationId, solution, -1, -1);
		} catch (IOException ex) {
			LOGGER.error("Error during remote calculation trigger.", ex);

			// The null and the fixed key remote-exception go into the state as they are, along
			// with the original exception.
			RestSolutionState errorState = new RestSolutionState(serverInfoProvider, null, CalculationState.ERROR,
					"remote-exception", ex);
			throw new RemoteStatusException(errorState);
		}
	}
}
