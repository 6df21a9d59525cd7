package com.alnono.roadmap.jpo2.api.plans;

/**
 * A plan of the second-generation planning plug-in.
 */
public interface Plan {

    long getId();

    String getTitle();
}
