package com.alnono.roadmap.common.extensions.usermanagement;

import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.google.common.base.Optional;

/**
 * A user of the host that can be added to a plan as a person.
 */
public interface ICommonRoadmapUser extends IDescribable {

    Optional<String> getExternalId();
}
