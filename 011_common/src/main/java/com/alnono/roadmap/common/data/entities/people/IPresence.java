/*
 * Marker for person intervals that record presence; it adds no members to IPersonInterval.
 */
package com.alnono.roadmap.common.data.entities.people;

public interface IPresence extends IPersonInterval {
}
