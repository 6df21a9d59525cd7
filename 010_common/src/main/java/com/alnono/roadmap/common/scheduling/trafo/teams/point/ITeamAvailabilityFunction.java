/*
 * Declares no members of its own beyond those inherited from IWorkSlotFunction.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

interface ITeamAvailabilityFunction extends IWorkSlotFunction {
}
