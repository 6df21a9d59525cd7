/*
 * Schedule of an activity set, adding its child activity schedules, resource group and warnings to
 * the interval, id, work and release time from IItemSchedule.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.work.IActivitySet;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public interface IActivitySetSchedule extends IItemSchedule {

	Set<IActivitySchedule> getActivitySchedules();

	IActivitySet getActivitySet();

	IResourceGroup getResourceGroup();

	Set<IScheduleWarning> getWarnings();

}
