package com.alnono.roadmap.common.data.generator.time;

import com.google.common.base.Optional;

/**
 * A release of a generated plan: fixed start and end or a start relative to the previous release (delta),
 * and the version it stands for.
 */
public interface IReleaseConfiguration {

    String getTitle();

    Optional<Long> getStartDate();

    Optional<Long> getEndDate();

    Optional<Long> getDelta();

    Optional<String> getPrimaryVersion();
}
