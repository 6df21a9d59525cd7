package com.alnono.roadmap.common.data.entities.plans;

/**
 * How a plan is linked to the issue tracker's projects. A plan configuration stores it as its
 * name.
 */
public enum LinkingMode {
    MultipleProjects
}
