/*
 * Runs a scheduling calculation on a remote service and blocks until its solution is available,
 * then wraps that solution as a calculation result. The constructor stores the plan, calculation
 * id and helpers. execute passes them to RemoteCalculation, triggers the calculation and then
 * waits for the answer. An IOException on this path is logged and rethrown as a
 * RemoteStatusException that carries an error-state solution.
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

    public RemoteCalculationProcess(SchedulingPlan schedulingPlan,
                                    String calculationId,
                                    SchedulingFeatureSettings features,
                                    MetaDataUtils metaDataUtils,
                                    CalculationVitalityHandler vitalityHandler,
                                    ActiveObjectsUtilities activeObjectsUtilities) {
        this.schedulingPlan = schedulingPlan;
        this.calculationId = calculationId;

        this.features = features;
        this.metaDataUtils = metaDataUtils;
        this.vitalityHandler = vitalityHandler;

        // The server info provider is built once per process and is used only when a failure is
        // reported.
        this.serverInfoProvider = new PluginServerInfoProvider(activeObjectsUtilities);
    }

    @Override
    public CalculationResult execute() throws RemoteStatusException, InterruptedException {
        try {
            // Each execute call creates a new remote calculation, so calling execute twice starts
            // two remote runs under the same id.
            RemoteCalculation calculation = RemoteCalculation.create(calculationId, features, schedulingPlan, metaDataUtils, vitalityHandler);

            // The calculation must be triggered before waiting for its solution.
            calculation.trigger();
            // This call blocks until a solution arrives. An InterruptedException is not caught
            // here and reaches the caller as declared.
            RestSchedulingSolution solution = calculation.waitForSolution();
            LOGGER.info("[%s] Remote calculation has finished.", calculationId);

            return new CalculationResult.Impl(calculationId, solution, -1L, -1L);
        } catch (IOException ex) {
            LOGGER.error("Error during remote calculation trigger.", ex);
            // The error state carries the ERROR value, the "remote-exception" code and the
            // original exception.
            RestSolutionState state = new RestSolutionState(serverInfoProvider, null, CalculationState.ERROR, "remote-exception", ex);
            throw new RemoteStatusException(state);
        }
    }

}
