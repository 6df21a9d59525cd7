/*
 * An identifiable, sortable entry that ties one person to one team with an availability value,
 * plus a list of availability intervals.
 */
package com.alnono.roadmap.common.data.entities.people;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.entities.common.ISortable;

import java.util.List;

public interface IResource extends IIdentifiable, ISortable {

	Double getAvailability();
	void setAvailability(Double availability);

	IPerson getPerson();
	void setPerson(IPerson person);

	ITeam getTeam();
	void setTeam(ITeam team);

	List<IAvailability> getAvailabilityIntervals();

}
