package com.alnono.roadmap.scheduling.data.group;

import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

/**
 * Describes the number of work slots available. This might be more than one work slots at the same time in case
 * the function describes a number.
 */
public interface ITeamAvailabilityFunction extends IWorkSlotFunction
{
}
