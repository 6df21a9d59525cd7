package com.alnono.roadmap.common.extensions.workitems;

import com.alnono.roadmap.common.data.entities.plans.TrackerType;

/**
 * How the progress of linked issues is measured: by which tracker, the field a manual tracker
 * reads, how story points of sub-tasks count, and whether a resolved issue counts as complete.
 */
public interface ProgressConfiguration {

    TrackerType getTrackerType();

    String getManualFieldName();

    String getStoryPointSubTaskMode();

    boolean isCompleteIfResolved();
}
