/*
 * Fills time-step gaps around sorted, non-overlapping sprint intervals with padding intervals: the
 * span from step 0 to the first sprint, and every gap between neighbours that reaches the padding
 * limit. Each padded range is cut into chunks of the default padding length, and a leftover
 * shorter than the limit is merged into the last chunk, so smaller gaps stay unpadded.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.google.common.collect.Lists;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.List;
import java.util.ListIterator;

class IntervalPadding
{
    private static final int DEFAULT_PADDING_LIMIT = 7;

    private final int paddingLimit;

    IntervalPadding( int paddingLimit )
    {
        this.paddingLimit = paddingLimit;
    }

    public IntervalPadding()
    {
        this( DEFAULT_PADDING_LIMIT );
    }

    /**
     * Inserts padding intervals before the first sprint and between sprints whose gap is at least the padding
     * limit.
     */
    List<IIntegerInterval> getPadded( List<IIntegerInterval> filteredDefinitions, int defaultPaddingLength )
    {
        if ( filteredDefinitions.isEmpty() )
        {
            return Lists.newArrayList();
        }

        ListIterator<IIntegerInterval> iterator = filteredDefinitions.listIterator();
        IIntegerInterval lastInterval = iterator.next();
        List<IIntegerInterval> paddedIntervals = Lists.newArrayList( lastInterval );
        while ( iterator.hasNext() )
        {
            IIntegerInterval nextInterval = iterator.next();
            // Gap is measured end to start, so [0,9] and [17,30] give 8; with limit 7 the steps
            // 10..16 get padded.
            int intervalGap = nextInterval.getStart() - lastInterval.getEnd();
            if ( intervalGap >= paddingLimit )
            {
                List<IIntegerInterval> paddingIntervals =
                        createPaddingIntervals( lastInterval.getEnd() + 1, nextInterval.getStart() - 1, defaultPaddingLength );
                paddedIntervals.addAll( paddingIntervals );
            }
            paddedIntervals.add( nextInterval );
            lastInterval = nextInterval;
        }
        // The first interval starting at 0 or earlier gives start > end here, so no front padding
        // is added.
        List<IIntegerInterval> frontPadding = createPaddingIntervals( 0, paddedIntervals.get( 0 ).getStart() - 1, defaultPaddingLength );
        frontPadding.addAll( paddedIntervals );
        return frontPadding;
    }

    private List<IIntegerInterval> createPaddingIntervals( int start, int end, int defaultPaddingLength )
    {
        List<IIntegerInterval> paddingIntervals = Lists.newArrayList();

        // An empty range, e.g. from adjacent intervals, yields no padding.
        if ( start > end )
        {
            return paddingIntervals;
        }

        int nextEnd;
        // The loop ends once getNextEnd does not move past start; a range of a single step
        // therefore yields nothing. Trace 0..29 with length 14 and limit 7: [0,13], then the
        // remainder 2 merges to [14,29], then start 30 returns 29 and stops.
        while ( ( nextEnd = getNextEnd( start, end, defaultPaddingLength ) ) > start )
        {
            paddingIntervals.add( new IntegerInterval( start, nextEnd ) );
            start = nextEnd + 1;
        }
        return paddingIntervals;
    }

    private int getNextEnd( int start, int limit, int defaultPaddingLength )
    {
        // For start 14, length 14, limit 29: defaultEnd 27, remainder 2, which is below the limit,
        // so 29 is returned.
        int defaultEnd = start + defaultPaddingLength - 1;
        int remainder = limit - defaultEnd;
        if ( remainder < paddingLimit )
        {
            // if remaining timesteps would be smaller than padding limit, we want to merge it with the current padding.
            return limit;
        }
        return defaultEnd;
    }
}
