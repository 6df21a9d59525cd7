package com.atlassian.jpo.calc.utils;

import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Component;

/**
 * Runtime state of this service instance reported by the health check.
 */
@Component
public class StateUtil {

	private final AtomicInteger possibleInfiniteLoops = new AtomicInteger();

	/**
	 * Counts a calculation that is still running after it has been given up.
	 */
	public void notePossibleInfiniteLoop() {
		possibleInfiniteLoops.incrementAndGet();
	}

	public int getPossibleInfiniteLoops() {
		return possibleInfiniteLoops.get();
	}
}
