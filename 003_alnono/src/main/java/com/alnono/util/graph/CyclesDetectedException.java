/*
 * Carries the set of vertices handed to its constructor, stored as given rather than copied, and
 * always reports the same fixed message whichever vertices it holds.
 */
package com.alnono.util.graph;

import com.alnono.roadmap.scheduling.data.work.IProcessingItem;

import java.util.Set;

public class CyclesDetectedException extends Exception {

	private static final long serialVersionUID = 1L;

	static final String MESSAGE = "cycles-detected";

	private final Set<IProcessingItem> cyclicVertices;

	public CyclesDetectedException(Set<IProcessingItem> cyclicVertices) {
		this.cyclicVertices = cyclicVertices;
	}

	public Set<IProcessingItem> getCyclicVertices() {
		return cyclicVertices;
	}

	@Override
	public String getMessage() {
		return MESSAGE;
	}

}
