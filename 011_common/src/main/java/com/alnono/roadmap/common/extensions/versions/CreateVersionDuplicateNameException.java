package com.alnono.roadmap.common.extensions.versions;

/**
 * A version could not be created: a version of that name exists in the project.
 */
public class CreateVersionDuplicateNameException extends Exception {

    private static final long serialVersionUID = 1L;
}
