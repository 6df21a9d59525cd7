/*
 * Supplies the implementation class named by the stream-team mapping. It adds nothing beyond its
 * base class and returns null as its persistence service.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.ntom;

import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

/**
 * Gives the assignment row its id as text.
 */
public class AOStreamToTeamImpl extends AOIdentifiableImpl {

    public AOStreamToTeamImpl(AOStreamToTeam data) {
        super(data);
    }

    @Override
    protected IEntityPersistence persistence() {
        return null;
    }
}
