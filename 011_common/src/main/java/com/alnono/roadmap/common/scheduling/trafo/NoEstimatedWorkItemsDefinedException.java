package com.alnono.roadmap.common.scheduling.trafo;

/**
 * Thrown when a plan has no estimated work item to schedule.
 */
public class NoEstimatedWorkItemsDefinedException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoEstimatedWorkItemsDefinedException() {
        super("No estimated work items defined");
    }
}
