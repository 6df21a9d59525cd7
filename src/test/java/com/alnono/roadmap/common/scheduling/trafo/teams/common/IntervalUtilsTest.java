/*
 * Checks that IntervalUtils drops reversed intervals and those ended before a given time, keeping
 * the rest in input order. It also checks which remaining open-ended interval each getter picks.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alnono.roadmap.common.data.entities.people.SchedulingInterval;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class IntervalUtilsTest {

    @Test
    public void dropsReversedAndPastIntervalsAndFindsTheEarliestOpenOne() {
        SchedulingInterval reversed = interval(20L, 10L);
        SchedulingInterval past = interval(1L, 5L);
        SchedulingInterval closed = interval(10L, 30L);
        SchedulingInterval lateOpen = interval(40L, null);
        SchedulingInterval earlyOpen = interval(15L, null);

        // At time 8, reversed is dropped (start 20 after end 10) and past is dropped (it ends at
        // 5); the other three keep their input order.
        List<SchedulingInterval> valid = IntervalUtils.filterValidTimelyIntervals(
                Arrays.asList(reversed, past, closed, lateOpen, earlyOpen), 8L);

        assertEquals(Arrays.asList(closed, lateOpen, earlyOpen), valid);
        // Of the two open-ended intervals, the one starting at 15 is chosen over the one starting
        // at 40.
        assertEquals(earlyOpen, IntervalUtils.getMaxOpenInterval(valid).get());
        // lateOpen comes first in list order among the null-ended intervals, so list order decides
        // here, not start time.
        assertEquals(lateOpen, IntervalUtils.getFirstRightOpenInterval(valid).get());
        // Without any null end there is no open interval, so the result is absent.
        assertFalse(IntervalUtils.getMaxOpenInterval(Arrays.asList(closed)).isPresent());
    }

    private static SchedulingInterval interval(final Long start, final Long end) {
        return new SchedulingInterval() {
            @Override
            public Long getStartDate() {
                return start;
            }

            @Override
            public Long getEndDate() {
                return end;
            }
        };
    }
}
