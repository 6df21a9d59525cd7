package com.alnono.roadmap.common.scheduling;

import java.util.concurrent.ExecutorService;

/**
 * Hands a calculation the executor its background task is submitted to.
 */
public interface CalculationExecutor {

	ExecutorService get();
}
