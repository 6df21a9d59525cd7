/*
 * A processing item whose work is split into an ordered list of activities.
 */
package com.alnono.roadmap.scheduling.data.work;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
public interface IActivitySet extends IProcessingItem {
	List<IActivity> getActivities();
}
