/*
 * Serves search states one time index at a time: a LevelWiseSampler fills a priority queue for the
 * interval start, and each time getNext drains that queue the fringe moves to the next index and
 * asks the sampler for a fresh queue, up to the interval end. Only the current index and the queue
 * change, and they are unguarded, so one thread must drive the fringe.
 */
package com.alnono.roadmap.scheduling.math;

import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.roadmap.scheduling.math.search.AssignmentFringe;
import com.alnono.util.search.SearchState;

import java.util.PriorityQueue;

import javax.annotation.concurrent.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NotThreadSafe
public class SamplingFringe implements AssignmentFringe {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamplingFringe.class);

    private final LevelWiseSampler factory;
    private final int timeBound;
    private int currentTimeIndex;
    private PriorityQueue<SearchState<AssignmentCandidate>> queue;

    private SamplingFringe(int timeBound, int currentTimeIndex, LevelWiseSampler factory,
                           PriorityQueue<SearchState<AssignmentCandidate>> queue) {
        this.timeBound = timeBound;
        this.currentTimeIndex = currentTimeIndex;
        this.factory = factory;
        this.queue = queue;
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    @Override
    public SearchState<AssignmentCandidate> getNext() throws InterruptedException {
        SearchState<AssignmentCandidate> nextState = queue.poll();
        // The refill happens right after the last poll, so the caller still receives the old
        // index's final state while isEmpty already reflects the new sample; an empty new sample
        // makes isEmpty true even if timeBound has not been reached.
        if (queue.isEmpty() && currentTimeIndex < timeBound) {
            currentTimeIndex++;
            queue = factory.sampleForTimeIndex(currentTimeIndex);
        }
        return nextState;
    }

    static SamplingFringe createInstance(BoundAssignmentProblem problem, int levelSolutionsBound)
            throws InterruptedException {
        LOGGER.debug("create instance for problem: {}", problem);
        LevelWiseSampler factory = LevelWiseSampler.createForProblem(problem, levelSolutionsBound);
        int start = problem.getTimeInterval().getStart();
        PriorityQueue<SearchState<AssignmentCandidate>> queue = factory.sampleForTimeIndex(start);

        int end = problem.getTimeInterval().getEnd();
        SamplingFringe instance = new SamplingFringe(end, start, factory, queue);
        LOGGER.debug("created instance: {}", instance);
        return instance;
    }
}
