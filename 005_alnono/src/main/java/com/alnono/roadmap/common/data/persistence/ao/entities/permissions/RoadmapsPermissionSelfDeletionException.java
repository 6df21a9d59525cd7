/*
 * Checked exception with no fields and only the implicit no-argument constructor.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.permissions;

public class RoadmapsPermissionSelfDeletionException extends Exception {
}
