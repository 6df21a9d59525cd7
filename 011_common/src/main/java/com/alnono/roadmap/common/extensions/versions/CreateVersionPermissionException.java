package com.alnono.roadmap.common.extensions.versions;

/**
 * A version could not be created: the user may not create versions in the project.
 */
public class CreateVersionPermissionException extends Exception {

    private static final long serialVersionUID = 1L;
}
