package com.alnono.roadmap.jira.common.components.scheduling;

import com.alnono.roadmap.common.scheduling.CalculationVitalityHandler;

/**
 * Vitality of the calculations the plug-in runs in its own threads: a calculation is cancelled by
 * interrupting its worker, so an interrupted worker counts as cancelled. Nothing watches heartbeats here.
 */
public class JiraCalculationVitalityHandler implements CalculationVitalityHandler {

    @Override
    public boolean cancelled(String calculationId) {
        return Thread.currentThread().isInterrupted();
    }

    @Override
    public void heartbeat(String calculationId) {
    }
}
