/*
 * Runs a scheduling calculation on a remote service and returns its result. execute creates the
 * remote calculation from the plan, settings and vitality handler, triggers it, waits for the
 * solution, and wraps that solution with its solver creation and solve times. An IOException from
 * any of these steps becomes an error state inside a RemoteStatusException. An
 * InterruptedException is not caught and reaches the caller.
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

    /**
     * Built from the active objects utilities in the constructor and used only to describe the
     * error state.
     */
    private final ServerInfoProvider serverInfoProvider;

    public RemoteCalculationProcess(SchedulingPlan schedulingPlan, String calculationId, SchedulingFeatureSettings features, MetaDataUtils metaDataUtils, CalculationVitalityHandler vitalityHandler, ActiveObjectsUtilities activeObjectsUtilities) {
        this.schedulingPlan = schedulingPlan;
        this.calculationId = calculationId;
        this.features = features;
        this.metaDataUtils = metaDataUtils;
        this.vitalityHandler = vitalityHandler;
        serverInfoProvider = new PluginServerInfoProvider(activeObjectsUtilities);
    }

    @Override
    public CalculationResult execute() throws RemoteStatusException, InterruptedException {
        try {
            LOGGER.info("[%s] Starting remote calculation.", calculationId);
            RemoteCalculation calculation = RemoteCalculation.create(calculationId, features, schedulingPlan, metaDataUtils, vitalityHandler);
            // The calculation must be triggered before waitForSolution is called.
            calculation.trigger();
            RestSchedulingSolution solution = calculation.waitForSolution();
            LOGGER.info("[%s] Remote calculation has finished.", calculationId);
            // Missing timings are reported as -1 rather than null.
            return new CalculationResult.Impl(calculationId, solution, solution.getSolverCreationTime() != null ? solution.getSolverCreationTime().longValue() : -1L, solution.getSolveTime() != null ? solution.getSolveTime().longValue() : -1L);
        } catch (IOException ex) {
            LOGGER.error("Error during remote calculation trigger.", ex);
            // The error state carries CalculationState.ERROR, the code remote-exception and the
            // caught exception.
            RestSolutionState errorState = new RestSolutionState(serverInfoProvider, null, CalculationState.ERROR, "remote-exception", ex);
            throw new RemoteStatusException(errorState);
        }
    }

}
