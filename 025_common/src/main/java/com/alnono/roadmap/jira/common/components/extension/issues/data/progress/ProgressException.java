package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

/**
 * The progress of linked issues can't be worked out with the configured tracker, e.g. because
 * the field it reads is not available.
 */
public class ProgressException extends Exception {

    public ProgressException(String message) {
        super(message);
    }
}
