package com.alnono.roadmap.common.extensions.projects;

/**
 * The project a request names does not exist.
 */
public class ProjectNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;
}
