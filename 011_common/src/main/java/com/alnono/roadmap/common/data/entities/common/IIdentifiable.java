/*
 * Adds a string identifier to the versioned entity contract of IVersionable.
 */
package com.alnono.roadmap.common.data.entities.common;

public interface IIdentifiable extends IVersionable {
    String getId();
}
