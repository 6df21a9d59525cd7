package com.alnono.roadmap.scheduling.data.solution;

import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IActivity;
import com.alnono.roadmap.scheduling.util.IWorkAssignable;
import com.alnono.util.IIdentifiable;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * The {@link IActivitySchedule} represents the resulting schedule for one
 * {@link IActivity} as part of a {@link ActivitySetSchedule}. The schedule
 * contains aggregated work information as well as finer granular information
 * about the schedule of the {@link IActivity}'s unstructured work.
 * 
 */
@Immutable
public interface IActivitySchedule extends ITemporarlyActive, IIdentifiable, IWorkAssignable, IHasReleaseTime {

	/**
	 * @return the {@link IWorkSlot}s, which were used for the schedule
	 */
	Set<IWorkSlot> getUsedWorkSlots();

	/**
	 * The activity this schedule is for. In ActivitySchedule it is checked non-null and also
	 * supplies the schedule's id.
	 */
	IActivity getActivity();

}
