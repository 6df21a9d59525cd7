package com.alnono.roadmap.common.extensions.workitems;

/**
 * The user may not create issues in the project.
 */
public class CreateIssuePermissionException extends Exception {

    private static final long serialVersionUID = 1L;
}
