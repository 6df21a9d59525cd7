/*
 * Team within a plan that can be sorted, described and extended. It holds a planning mode and a
 * sprint length in weeks, and lists its work items and its resources.
 */
package com.alnono.roadmap.common.data.entities.people;

import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.entities.extensions.IExtendable;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;

import java.util.List;

public interface ITeam extends ISortable, IDescribable, IExtendable {

	void setPlanningMode(PlanningMode planningMode);

	PlanningMode getPlanningMode();

	List<IWorkItem> getWorkItems();

	List<IResource> getResources();

	IPlan getPlan();

	void setPlan(IPlan plan);

	/**
	 * Sprint length is counted in whole weeks.
	 */
	Integer getWeeksPerSprint();

	void setWeeksPerSprint(Integer weeksPerSprint);

}
