package com.alnono.roadmap.common.extensions.usermanagement;

import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.google.common.base.Optional;

import java.util.List;

/**
 * Resolves plan persons that stand for users of the host.
 */
public interface UserManagementExtension {

    boolean isUserManagementFor(String externalIdentifier);

    boolean exists(String externalIdentifier);

    void enrich(IPerson person);

    Optional<String> getUserName(String externalIdentifier);

    List<ICommonRoadmapUser> listUsers();
}
