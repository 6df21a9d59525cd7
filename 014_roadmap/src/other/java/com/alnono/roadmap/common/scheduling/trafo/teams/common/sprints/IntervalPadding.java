package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.google.common.collect.Lists;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.List;
import java.util.ListIterator;

/**
 * Object to help generating padding intervals that fill the large enough gaps around a list of
 * fixed intervals.
 * 
 */
class IntervalPadding {

  private static final int DEFAULT_PADDING_LIMIT = 6;

  private final int paddingLimit;

  IntervalPadding(int paddingLimit) {
    this.paddingLimit = paddingLimit;
  }

  public IntervalPadding() {
    this(DEFAULT_PADDING_LIMIT);
  }

  /**
   * An offset of 0 means front padding is measured from 0.
   */
  List<IIntegerInterval> createPaddingIntervals(List<? extends IIntegerInterval> fixedIntervals,
      int defaultPaddingLength) {
    return createPaddingIntervals(fixedIntervals, defaultPaddingLength, 0);
  }

  /**
   * Gaps are measured only between neighbouring intervals, so the list is expected sorted by start
   * and non-overlapping. Nothing is padded after the last interval, and front padding comes before
   * the gap padding in the result.
   */
  List<IIntegerInterval> createPaddingIntervals(List<? extends IIntegerInterval> fixedIntervals,
      int defaultPaddingLength, int offset) {
    // in case we have no fixed intervals just provide the offset.
    if (fixedIntervals.isEmpty()) {
      return createOffsetOnlyPadding(offset, defaultPaddingLength);
    }

    // In case we have fixed intervals, we pad every gap between them that is large enough.
    ListIterator<? extends IIntegerInterval> iterator = fixedIntervals.listIterator();
    IIntegerInterval lastInterval = iterator.next();
    List<IIntegerInterval> paddedIntervals = Lists.newArrayList();

    while (iterator.hasNext()) {
      IIntegerInterval nextInterval = iterator.next();
      // Ends are inclusive, so the free cells number intervalGap - 1.
      int intervalGap = nextInterval.getStart() - lastInterval.getEnd();
      if (intervalGap >= paddingLimit) {
        // we got a new padding data block
        List<IIntegerInterval> paddingIntervals =
            createPaddingIntervals(lastInterval.getEnd() + 1, nextInterval.getStart() - 1,
                defaultPaddingLength);
        paddedIntervals.addAll(paddingIntervals);
      }
      lastInterval = nextInterval;
    }

    // check the offset start interval.
    if (fixedIntervals.get(0).getStart() - offset >= paddingLimit) {
      List<IIntegerInterval> frontPadding =
          createPaddingIntervals(offset, fixedIntervals.get(0).getStart() - 1,
              defaultPaddingLength);
      frontPadding.addAll(paddedIntervals);
      return frontPadding;
    }

    return paddedIntervals;

  }

  /**
   * Offset 0 gives no padding; any other offset gives one default-length block, e.g. offset 5 and
   * length 10 give 5..14.
   */
  private List<IIntegerInterval> createOffsetOnlyPadding(int offset, int defaultPaddingLength) {
    if (offset == 0) {
      return Lists.newArrayList();
    } else {
      return Lists.<IIntegerInterval> newArrayList(new IntegerInterval(offset, offset
          + defaultPaddingLength - 1));
    }
  }

  private List<IIntegerInterval> createPaddingIntervals(int start, int limit,
      int defaultPaddingLength) {
    List<IIntegerInterval> paddingIntervals = Lists.newArrayList();

    // check if we have enough space left in the interval to even create a padding interval.
    if (limit - start + 1 < paddingLimit) {
      return paddingIntervals;
    }

    // while there's enough space for the next interval, create one with as near as the default
    // padding size without leaving a too small chunk afterwards.
    int nextEnd;
    // The loop stops once start passes limit, because getNextEnd then returns limit, which is
    // below start.
    while ((nextEnd = getNextEnd(start, limit, defaultPaddingLength)) > start) {
      paddingIntervals.add(new IntegerInterval(start, nextEnd));
      start = nextEnd + 1;
    }

    return paddingIntervals;
  }

  /**
   * Widens a block to limit rather than leave a tail shorter than paddingLimit. E.g. with limit 6,
   * length 10 and range 0..24, the blocks are 0..9 and 10..24, since a 20..24 tail would be only 5
   * long.
   */
  private int getNextEnd(int start, int limit, int defaultPaddingLength) {
    int defaultEnd = start + defaultPaddingLength - 1;
    int remainder = limit - defaultEnd;
    if (remainder < paddingLimit) {
      return limit;
    } else {
      return defaultEnd;
    }
  }

}
