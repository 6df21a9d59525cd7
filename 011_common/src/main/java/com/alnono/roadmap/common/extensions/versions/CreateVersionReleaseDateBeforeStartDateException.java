package com.alnono.roadmap.common.extensions.versions;

/**
 * A version could not be created: the release date is before the start date.
 */
public class CreateVersionReleaseDateBeforeStartDateException extends Exception {

    private static final long serialVersionUID = 1L;
}
