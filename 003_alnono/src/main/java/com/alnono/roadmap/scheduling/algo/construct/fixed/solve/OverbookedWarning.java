package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Objects;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.WarningType;

import javax.annotation.concurrent.Immutable;

/**
 * An item fixed to a work slot got work that the slot's resources don't have: the slot is
 * overbooked.
 */
@Immutable
class OverbookedWarning implements IScheduleWarning {

	private final String id;

	OverbookedWarning(String id) {
		this.id = id;
	}

	@Override
	public WarningType getWarningType() {
		return WarningType.Overbooked;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof OverbookedWarning && id.equals(((OverbookedWarning) obj).id);
	}

	@Override
	public String toString() {
		return "OverbookedWarning [id=" + id + "]";
	}
}
