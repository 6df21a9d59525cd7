/*
 * Warning tagged WorkSlotExceeded that links one activity to the activity set containing it, using
 * the set's id as the warning id. The constructor rejects a null activity and any activity the set
 * does not contain.
 */
package com.alnono.roadmap.scheduling.data.annotation;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.work.IActivity;
import com.alnono.roadmap.scheduling.data.work.IActivitySet;

import javax.annotation.concurrent.Immutable;

@Immutable
public class WorkSlotExceededWarning extends AbstractWarning {

  private final IActivity activity;
  private final IActivitySet activitySet;

  public WorkSlotExceededWarning(IActivitySet activitySet, IActivity activity) {
    super(activitySet.getId());
    Preconditions.checkNotNull(activity, "activity must not be null");
    // Membership relies on the collection's contains, so it depends on how activities define
    // equality.
    Preconditions.checkArgument(activitySet.getActivities().contains(activity),
        "activity is not part of the activity set");
    this.activitySet = activitySet;
    this.activity = activity;
  }

  public IActivity getActivity() {
    return activity;
  }

  public IActivitySet getActivitySet() {
    return activitySet;
  }

  @Override
  public WarningType getWarningType() {
    return WarningType.WorkSlotExceeded;
  }

}
