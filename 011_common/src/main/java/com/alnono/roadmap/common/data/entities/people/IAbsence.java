package com.alnono.roadmap.common.data.entities.people;

/**
 * A span in which a person is away.
 */
public interface IAbsence extends IPersonInterval {
}
