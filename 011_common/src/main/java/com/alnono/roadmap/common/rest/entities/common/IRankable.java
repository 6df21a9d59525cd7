package com.alnono.roadmap.common.rest.entities.common;

/**
 * A new REST entity that says where it is to be placed: after or before the entity with the
 * given id (neither: where the collection puts it).
 */
public interface IRankable {

    String getInsertAfter();

    String getInsertBefore();
}
