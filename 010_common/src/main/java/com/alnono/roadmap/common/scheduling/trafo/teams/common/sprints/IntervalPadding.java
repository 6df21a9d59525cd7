package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.google.common.collect.Lists;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.List;
import java.util.ListIterator;

class IntervalPadding {

    /**
     * Free runs shorter than this many time steps get no padding.
     */
    private static final int DEFAULT_PADDING_LIMIT = 7;

    private final int paddingLimit;

    IntervalPadding(int paddingLimit) {
        this.paddingLimit = paddingLimit;
    }

    public IntervalPadding() {
        this(DEFAULT_PADDING_LIMIT);
    }


    List<IIntegerInterval> createPaddingIntervals(List<? extends IIntegerInterval> fixedIntervals, int defaultPaddingLength) {
        return createPaddingIntervals(fixedIntervals, defaultPaddingLength, 0);
    }

    /**
     * Given a sorted list of fixed intervals, returns the intervals that need to be inserted between the fixed ones in
     * order to have the interval from {@code offset} up to the end of last defined interval covered, given a
     * padding length.
     *
     * @param fixedIntervals     a sorted list of identifiable intervals
     * @param defaultPaddingLength paddings that are created with the default length
     * @param offset             an offset that is "painted over", if there is a free space before the first fixed
     *                           interval
     * @return a sorted list of intervals that fill holes the defined intervals
     */
    List<IIntegerInterval> createPaddingIntervals(List<? extends IIntegerInterval> fixedIntervals, int defaultPaddingLength, int offset) {
        if (fixedIntervals.isEmpty()) {
            return createOffsetOnlyPadding(offset, defaultPaddingLength);
        }
        ListIterator<? extends IIntegerInterval> iterator = fixedIntervals.listIterator();
        IIntegerInterval lastInterval = iterator.next();

        List<IIntegerInterval> paddedIntervals = Lists.newArrayList();

        // fill the gaps between consecutive fixed intervals
        while (iterator.hasNext()) {
            IIntegerInterval nextInterval = iterator.next();
            // This is one more than the number of free steps between the two intervals. For
            // example, an end of 13 and a start of 21 give 8 with 7 free steps (14..20); the inner
            // length check decides.
            int intervalGap = nextInterval.getStart()
                                  - lastInterval.getEnd();

            if (intervalGap >= paddingLimit) {
                List<IIntegerInterval> paddingIntervals = createPaddingIntervals(lastInterval.getEnd() + 1, nextInterval.getStart() - 1, defaultPaddingLength);
                paddedIntervals.addAll(paddingIntervals);
            }
            lastInterval = nextInterval;
        }

        // fill the space between the offset and the first fixed interval
        if (fixedIntervals.get(0)
              .getStart() - offset
                >= paddingLimit) {
            List<IIntegerInterval> frontPadding = createPaddingIntervals(offset, fixedIntervals.get(0)
                                                                                   .getStart() - 1, defaultPaddingLength);
            // Front padding is put first so the combined list stays sorted by start.
            frontPadding.addAll(paddedIntervals);
            return frontPadding;
        }
        else {
            return paddedIntervals;
        }
    }

    /**
     * if the list of defined intervals was empty, this case can partly be handled here
     */
    private List<IIntegerInterval> createOffsetOnlyPadding(int offset, int defaultPaddingLength) {
        // With no fixed intervals, a zero offset yields nothing. Otherwise one default-length tile
        // starts at the offset, e.g. offset 3 with length 14 gives [3,16].
        if (offset == 0) {
            return Lists.newArrayList();
        }

        return Lists.<IIntegerInterval>newArrayList(new IntegerInterval(offset, offset + defaultPaddingLength - 1));
    }


    private List<IIntegerInterval> createPaddingIntervals(int startingPoint, int endingPoint, int defaultPaddingLength) {
        int start = startingPoint;
        List<IIntegerInterval> paddingIntervals = Lists.newArrayList();
        if (endingPoint - startingPoint + 1 < paddingLimit) { // not enough space to create a padding tile
            return paddingIntervals;
        }
        /**
         * if there would be a gap of tile size between the next pad and next fixed interval, introduce one more
         * otherwise leave
         */
        int nextEnd;
        // The loop ends once start passes endingPoint, because getNextEnd then returns
        // endingPoint, which is below start. For example, range 0..29 with length 14 and limit 7
        // gives [0,13] and [14,29].
        while ((nextEnd = getNextEnd(start, endingPoint, defaultPaddingLength)) > start) {
            paddingIntervals.add(new IntegerInterval(start, nextEnd));
            start = nextEnd + 1;
        }
        return paddingIntervals;
    }

    private int getNextEnd(int start, int endingPoint, int defaultPaddingLength) {
        int defaultEnd = start + defaultPaddingLength - 1;
        int remainder = endingPoint - defaultEnd;
        // The tile is stretched to endingPoint when the rest would be shorter than paddingLimit,
        // so no unpadded sliver is left. A tile can reach length plus limit minus 1.
        if (remainder < paddingLimit) {
            return endingPoint;
        }
        else {
            return defaultEnd;
        }

    }
}
