/*
 * Serves search states lazily from a priority queue. Each state taken out is replaced by its
 * successor, which the state transition produces and which goes back into the same queue. The
 * queue therefore holds only the current frontier, not every future time step, and it is used
 * without locking.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.roadmap.scheduling.math.search.AssignmentFringe;
import com.alnono.util.search.SearchState;

import java.util.PriorityQueue;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
class JitFringe
    implements AssignmentFringe
{

    private final DefaultStateTransition stateTransition;
    private PriorityQueue<SearchState<AssignmentCandidate>> queue;

    JitFringe( PriorityQueue<SearchState<AssignmentCandidate>> queue, DefaultStateTransition stateTransition )
    {
        this.queue = queue;
        this.stateTransition = stateTransition;
    }

    @Override
    public boolean isEmpty()
    {
        return queue.isEmpty();
    }

    @Override
    public SearchState<AssignmentCandidate> getNext()
        throws InterruptedException
    {
        // The queue must be non-empty here, because the polled head goes straight to getNextState.
        SearchState<AssignmentCandidate> next = queue.poll();
        Optional<SearchState<AssignmentCandidate>> nextState = stateTransition.getNextState( next );
        if ( nextState.isPresent() )
        {
            queue.add( nextState.get() );
        }

        return next;
    }

}
