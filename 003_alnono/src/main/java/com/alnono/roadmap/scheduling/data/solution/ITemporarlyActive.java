/*
 * Makes schedule elements integer intervals, so they expose start, end and length.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.alnono.util.function.IIntegerInterval;

public interface ITemporarlyActive extends IIntegerInterval {

}
