/*
 * Maps each integer day offset x to whether the UTC day x days after a fixed instant is a weekday.
 * It also counts such days over an interval, and it has no lower bound on x.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common;

import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IUnboundedStepFunction;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * work days are assumed to be everyday except sundays and saturdays.
 * 
 */
public class WorkDayPresenceFunction implements IUnboundedStepFunction<Boolean> {

	private final DateTime zeroDateTime;

	public WorkDayPresenceFunction(long instant) {
		this.zeroDateTime = new DateTime(instant, DateTimeZone.UTC);
	}

	@Override
	public int getLowerSpecificationBound() {
		return Integer.MIN_VALUE;
	}

	@Override
	public Boolean getAt(int x) {
		// Offsets are whole days in UTC. Joda-Time's getDayOfWeek gives 6 for Saturday and 7 for
		// Sunday.
		DateTime xDay = zeroDateTime.plusDays(x);
		int dayOfWeek = xDay.getDayOfWeek();
		if (6 == dayOfWeek || 7 == dayOfWeek) {
			return false;
		}
		return true;
	}

	public int getPresenceSum(IIntegerInterval interval) {
		int sum = 0;
		// Both ends are counted. An interval whose end comes before its start gives 0.
		for (int i = interval.getStart(); i <= interval.getEnd(); i++) {
			if (getAt(i)) {
				sum++;
			}
		}

		return sum;
	}

}
