package com.alnono.roadmap.common.data.entities.plans;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.SchedulingPerson;

/**
 * Finds the person behind a resource by the resource's person id.
 */
public interface PersonMapping {

    Optional<? extends SchedulingPerson> getPerson(String personId);
}
