package com.alnono.roadmap.scheduling.data.solution;

import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotWorkAssignment;
import com.alnono.roadmap.scheduling.data.time.IEpisode;

/**
 * An {@link IWorkAssignment} holds information about a work assignment to work
 * slots [resources].
 * 
 */
public interface IWorkAssignment extends FixedSlotWorkAssignment {

	/**
	 * @return the {@link IEpisode} this {@link IWorkAssignment} is connected to
	 */
	IEpisode getProjectEpisode();

}
