/*
 * Fills the gaps around a list of fixed integer intervals with padding intervals of about a
 * default length. The public method walks the fixed intervals in list order, and for each gap
 * between neighbours that reaches half the default length it asks the private range splitter to
 * cut the gap into pieces. The splitter takes default-length pieces until the rest is shorter than
 * half a default, then stretches the last piece to the range end. A front gap from the offset to
 * the first fixed interval is padded the same way and put first. The class holds no state.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.google.common.collect.Lists;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.List;
import java.util.ListIterator;

import javax.annotation.concurrent.Immutable;

@Immutable
public class IntervalPadding
{

    public List<IIntegerInterval> createPaddingIntervals( List<? extends IIntegerInterval> fixedIntervals,
                                                          int defaultPaddingLength )
    {
        // Padding before the first fixed interval is measured from time step 0.
        return createPaddingIntervals( fixedIntervals, defaultPaddingLength, 0 );
    }

    public List<IIntegerInterval> createPaddingIntervals( List<? extends IIntegerInterval> fixedIntervals,
                                                          int defaultPaddingLength, int offset )
    {
        // With no fixed intervals there are no gaps, so at most one default-length interval at the
        // offset is returned.
        if (fixedIntervals.isEmpty())
        {
            return createOffsetOnlyPadding( offset, defaultPaddingLength);
        }

        ListIterator<? extends IIntegerInterval> iterator = fixedIntervals.listIterator();
        IIntegerInterval lastInterval = iterator.next();

        List<IIntegerInterval> paddedIntervals = Lists.newArrayList();
        while(iterator.hasNext())
        {
            IIntegerInterval nextInterval = iterator.next();

            // The difference is one more than the number of free steps: an interval ending at 10
            // followed by one starting at 15 gives 5, while the free steps are 11 to 14. The
            // splitter then checks the real count of 4 again.
            if(isPaddingNeeded( nextInterval.getStart() -  lastInterval.getEnd(), defaultPaddingLength))
            {
                List<IIntegerInterval> paddingIntervals = createPaddingIntervals( lastInterval.getEnd() + 1, nextInterval.getStart() - 1,
                                                                                  defaultPaddingLength);
                paddedIntervals.addAll(paddingIntervals);

            }
            lastInterval = nextInterval;
        }

        if( isPaddingNeeded( fixedIntervals.get( 0 ).getStart() - offset, defaultPaddingLength ))
        {
            List<IIntegerInterval> frontPadding = createPaddingIntervals( offset, fixedIntervals.get( 0 ).getStart() - 1,
                                                                          defaultPaddingLength );
            // The front list is a fresh list built by the splitter, so gap padding is appended to
            // it in place to keep start-to-end order.
            frontPadding.addAll( paddedIntervals );
            return frontPadding;
        }
        return paddedIntervals;
    }

    private boolean isPaddingNeeded( int gap, int defaultPaddingLength )
    {
        // Floating-point division keeps odd lengths exact: with a default of 5 the threshold is
        // 2.5, so a gap of 2 fails and a gap of 3 passes.
        return gap >= defaultPaddingLength / 2.0;
    }

    private List<IIntegerInterval> createOffsetOnlyPadding( int offset, int defaultPaddingLength )
    {
        if (offset == 0)
        {
            return Lists.newArrayList();
        }
        // With a default of 4 and offset 10 this yields the single interval [10, 13].
        return Lists.<IIntegerInterval>newArrayList( new IntegerInterval( offset, offset + defaultPaddingLength - 1 ));
    }

    private List<IIntegerInterval> createPaddingIntervals( int start, int limit, int defaultPaddingLength )
    {
        List<IIntegerInterval> paddingIntervals = Lists.newArrayList();

        // The range from start to limit is inclusive, so its size is limit - start + 1.
        if(!isPaddingNeeded( (limit - start ) + 1, defaultPaddingLength))
        {
            return paddingIntervals;
        }

        int nextEnd;
        // A piece is only added when its end is beyond its start, so each piece spans at least two
        // steps. A one-step remainder with start equal to limit ends the loop without being added.
        while((nextEnd = getNextEnd(start, limit, defaultPaddingLength)) > start)
        {
            paddingIntervals.add(new IntegerInterval(start, nextEnd));
            start = nextEnd + 1;
        }

        return paddingIntervals;
    }



    private int getNextEnd(int start, int limit, int defaultPaddingLength)
    {
        int defaultEnd = start + defaultPaddingLength -1;

        // If less than half a default would be left after a full piece, the piece runs to the
        // limit instead. With default 4, start 15 and limit 19, the full end 18 leaves 1, so the
        // piece becomes [15, 19]. With limit 20 it leaves 2, so [15, 18] is kept and [19, 20]
        // follows.
        if (!isPaddingNeeded( limit - defaultEnd, defaultPaddingLength ))
        {
            return limit;
        }

        return defaultEnd;
    }
}
