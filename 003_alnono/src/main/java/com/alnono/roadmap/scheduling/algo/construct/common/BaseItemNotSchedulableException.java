/*
 * Checked exception raised when an item cannot be scheduled. It carries the item's id and,
 * optionally, the partial schedule built so far, which callers read as a Guava Optional.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.util.IIdentifiable;

import javax.annotation.Nullable;

public abstract class BaseItemNotSchedulableException extends Exception implements IIdentifiable {

    private static final long serialVersionUID = 1L;

    protected final String id;
    protected final IUnstructuredItemSchedule schedule;

    public BaseItemNotSchedulableException(String id, @Nullable IUnstructuredItemSchedule schedule) {
	this.id = id;
	this.schedule = schedule;
    }

    public BaseItemNotSchedulableException(String id) {
	this(id, null);
    }

    @Override
    public String getId() {
	return id;
    }

    public Optional<IUnstructuredItemSchedule> getSchedule() {
	// Absent when the exception was built with only an id, because that constructor passes null.
	return Optional.fromNullable(this.schedule);
    }

}
