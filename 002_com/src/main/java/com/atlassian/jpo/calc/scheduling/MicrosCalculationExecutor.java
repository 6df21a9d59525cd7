/*
 * Supplies executors for calculations; each call to get creates a new single-thread executor, so
 * tasks submitted to that executor run one after another.
 */
package com.atlassian.jpo.calc.scheduling;

import com.alnono.roadmap.common.scheduling.CalculationExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MicrosCalculationExecutor implements CalculationExecutor
{
    @Override
    public ExecutorService get()
    {
        return Executors.newSingleThreadExecutor();
    }
}
