package com.alnono.roadmap.common.data.entities.releases;

import com.google.common.base.Optional;
import com.alnono.util.IIdentifiable;

/**
 * A release of a stream as the scheduler sees it.
 */
public interface SchedulingRelease extends IIdentifiable {

    String getTitle();

    Optional<Long> getFixedStartDate();

    Optional<Long> getFixedEndDate();

    Optional<Long> getDeltaStartDate();

    Boolean getIsLaterRelease();

    boolean isFixedDurationRelease();

    Long getSortOrder();
}
