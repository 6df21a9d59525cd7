package com.alnono.roadmap.jpo2.api.plans;

import com.google.common.base.Optional;

/**
 * A plan of the second-generation planning plug-in.
 */
public interface Plan {

    long getId();

    /**
     * Absent for a plan without a title.
     */
    Optional<String> getTitle();
}
