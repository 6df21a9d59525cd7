/*
 * Checked exception carrying the id of the item that could not be scheduled, together with
 * whatever schedule was assembled. Both values are stored as given, so the schedule may be null.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.util.IIdentifiable;

public class ItemNotSchedulableException extends Exception implements IIdentifiable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final IUnstructuredItemSchedule schedule;

	public ItemNotSchedulableException(String id, IUnstructuredItemSchedule schedule) {
		this.id = id;
		this.schedule = schedule;
	}

	@Override
	public String getId() {
		return id;
	}

	public IUnstructuredItemSchedule getSchedule() {
		return schedule;
	}
}
