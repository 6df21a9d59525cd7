package com.atlassian.jpo.api.plans;

/**
 * A plan of the second-generation planning plug-in, as its exported service hands it out.
 */
public interface Plan {

    long getId();

    String getTitle();
}
