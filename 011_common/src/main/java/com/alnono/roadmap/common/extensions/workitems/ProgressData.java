package com.alnono.roadmap.common.extensions.workitems;

/**
 * The progress of a linked issue: the share done of its sum, and whether it is done.
 */
public interface ProgressData {

    double getDonePercentage();

    double getSum();

    boolean isDone();
}
