/*
 * Supplies the executor for local calculations by asking the host's thread pool extension for a
 * pool of ten threads, named after this class.
 */
package com.alnono.roadmap.common.scheduling;

import com.alnono.roadmap.common.extensions.threading.ThreadPoolExtension;

import java.util.concurrent.ExecutorService;

/**
 * Runs the plug-in's calculations on a shared pool of the host's threads.
 */
public class LocalCalculationExecutor implements CalculationExecutor {

	private static final int POOL_SIZE = 10;

	private final ThreadPoolExtension threadPoolExtension;

	public LocalCalculationExecutor(ThreadPoolExtension threadPoolExtension) {
		this.threadPoolExtension = threadPoolExtension;
	}

	@Override
	public ExecutorService get() {
		// Every call passes the same name and size to the extension. What it returns for a
		// repeated request is up to the extension.
		return threadPoolExtension.executorService(LocalCalculationExecutor.class.getName(), POOL_SIZE);
	}
}
