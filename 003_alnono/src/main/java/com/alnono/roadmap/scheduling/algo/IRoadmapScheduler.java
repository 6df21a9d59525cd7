package com.alnono.roadmap.scheduling.algo;

import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;

/**
 * Interface to all schedulers deriving a schedule for a {@link IRoadmapProblem}.
 * 
 */
public interface IRoadmapScheduler
{

	/**
	 * Declared to throw InterruptedException so scheduling can stop when its thread is
	 * interrupted.
	 */
	IRoadmapSchedule schedule(IRoadmapProblem problem) throws InterruptedException;

}
