/*
 * Checked exception whose message is always the fixed text "Permission denied."
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.permissions;

public class RoadmapsPermissionException extends Exception {

    public RoadmapsPermissionException() {
        super("Permission denied.");
    }
}
