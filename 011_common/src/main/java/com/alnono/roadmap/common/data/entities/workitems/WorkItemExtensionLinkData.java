package com.alnono.roadmap.common.data.entities.workitems;

import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.common.extensions.workitems.StatusData;
import com.alnono.roadmap.common.extensions.workitems.WorkData;

/**
 * What the issue tracker knows about linked issues, by link; null where it knows nothing.
 */
public interface WorkItemExtensionLinkData {

    StatusData getStatusData(String linkId);

    ProgressData getFullProgress(String linkId);

    ProgressData getProgress(String linkId);

    WorkData getTimeData(String linkId);
}
