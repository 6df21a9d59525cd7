package com.alnono.roadmap.common.data.entities.people;

import com.alnono.util.IIdentifiable;

/**
 * A sprint a team has defined, as the scheduler sees it.
 */
public interface SchedulingSprint extends IIdentifiable, SchedulingInterval {
}
