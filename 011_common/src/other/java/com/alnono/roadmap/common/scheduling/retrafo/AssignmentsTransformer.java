/*
 * Turns scheduler work assignments into SchedulingAssignment objects. It copies the ids and
 * assigned work units and converts the work slot's integer range into a calendar interval. The
 * interval is widened to whole UTC days, so assignments that fall on the same days share the same
 * interval whatever time of day the transformer yields.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.google.common.collect.Sets;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.util.function.IIntegerInterval;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

@Immutable
class AssignmentsTransformer {

	private final ITimeTransformer timeTransformer;

    AssignmentsTransformer(ITimeTransformer timeTransformer) {
        this.timeTransformer = timeTransformer;
    }

	/**
	 * Produces one output per input. SchedulingAssignment keeps identity equality, so assignments
	 * with equal values are not merged. Empty input gives an empty set.
	 */
	Set<ISchedulingAssignment> transform(Set<IWorkAssignment> workAssignments) {
		Set<ISchedulingAssignment> transformedAssignments = Sets.newHashSet();

		for (IWorkAssignment workAssignment : workAssignments) {
			ISchedulingAssignment transformed = transformAssignment(workAssignment);
			transformedAssignments.add(transformed);
		}
		return transformedAssignments;

	}
	
	private ISchedulingAssignment transformAssignment(IWorkAssignment workAssignment) {
		String resourceId = workAssignment.getResource().getId();
		String workItemId = workAssignment.getItemId();
		String skillId = workAssignment.getResourceType().getId();
		String releaseId = workAssignment.getProjectEpisode().getId();
		double workLoad = workAssignment.getAssignedWorkUnits();
		Interval workInterval =	convertIntegerInterval(workAssignment.getWorkSlot());
		String teamId = workAssignment.getResourceGroup().getId();
		
		ISchedulingAssignment transformed = new SchedulingAssignment(teamId, resourceId, workItemId, skillId,
				releaseId, workLoad, workInterval );
		
		return transformed;
	}
	
	/**
	 * For example, a start instant at 14:00 and an end instant at 09:00 two days later become
	 * 00:00:00.000 on the start day to 23:59:59.999 on the end day, both in UTC.
	 */
	private Interval convertIntegerInterval(IIntegerInterval timestepInterval) {
		long startInstant = timeTransformer.getInstant(timestepInterval.getStart());
		long endInstant = timeTransformer.getInstant(timestepInterval.getEnd());

		// beginning of start day
		DateTime dayStartInstant = new DateTime(startInstant, DateTimeZone.UTC).withMillisOfDay(0);
		// end of end day
		DateTime dayEndInstant = new DateTime(endInstant, DateTimeZone.UTC).plusDays(1).withMillisOfDay(0).minusMillis(1);  // -> one milli-second before the next day starts
		Interval interval = new Interval(dayStartInstant, dayEndInstant);
		
		return interval;
	}
	
	
	
	
}
