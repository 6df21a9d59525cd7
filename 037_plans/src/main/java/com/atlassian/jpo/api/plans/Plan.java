package com.atlassian.jpo.api.plans;

import com.google.common.base.Optional;

/**
 * A plan of the second-generation planning plug-in, as its exported service hands it out.
 */
public interface Plan {

    long getId();

    Optional<String> getTitle();
}
