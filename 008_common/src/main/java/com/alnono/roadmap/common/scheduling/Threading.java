package com.alnono.roadmap.common.scheduling;

/**
 * Lets a calculation stop at a step boundary once its thread has been interrupted.
 */
public final class Threading {

	private Threading() {
	}

	/**
	 * Throws InterruptedException and clears the flag when the current thread is interrupted.
	 */
	public static void testInterrupted() throws InterruptedException {
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
	}
}
