/*
 * Decides the successor of a search state. There is none once the latest time reaches the interval
 * end or the cancellation test fires. Otherwise the successor is an add-time or a next-time state,
 * chosen by resource availability at the latest time index.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.util.search.SearchState;

import javax.annotation.concurrent.Immutable;

@Immutable
public class DefaultStateTransition
{

    private final int upperBound;
    private final SearchCancellationTest searchCancellationTest;

    DefaultStateTransition( int upperBound, SearchCancellationTest searchCancellationTest )
    {
        this.upperBound = upperBound;
        this.searchCancellationTest = searchCancellationTest;
    }

    public Optional<SearchState<AssignmentCandidate>> getNextState( SearchState<AssignmentCandidate> state )
        throws InterruptedException
    {
        AssignmentCandidate candidate = state.getCandidate();
        // The upper bound is the problem's interval end, so a state at that index or later has no
        // successor.
        if ( candidate.getLatestTime() >= upperBound )
        {
            return Optional.absent();
        }

        if ( searchCancellationTest.isToCancel( candidate ) )
        {
            return Optional.absent();
        }

        if ( useMultiSlot( candidate ) )
        {
            return Optional.of( state.createAddTime() );
        } else
        {
            return Optional.of( state.createNextTime() );
        }
    }

    /**
     * Multi-slot mode is sticky: once a candidate spans more than one time index, it keeps adding
     * times. With a single index, no available resource means next time. Otherwise a synchronized
     * start needs every available resource to be unscheduled, and an unsynchronized start needs at
     * least one such resource.
     */
    private boolean useMultiSlot( AssignmentCandidate candidate )
    {
        if ( candidate.getTimeIndices().size() > 1 )
        {
            return true;
        }

        if ( candidate.isNoOneAvailable() )
        {
            return false;
        }

        if ( candidate.isSyncStart() )
        {
            /*
             * add time only if everyone available is free
             */
            if ( candidate.isEveryoneAvailableFree() )
            {
                return true;
            }
        } else
        {
            /*
             * add time if at least one task resource is available and free
             */
            if ( candidate.isSomeoneAvailableFree() )
            {
                return true;
            }
        }

        return false;
    }

    public static DefaultStateTransition createInstance( BoundAssignmentProblem problem )
    {
        return new DefaultStateTransition( problem.getTimeInterval().getEnd(), new SearchCancellationTest() );
    }

}
