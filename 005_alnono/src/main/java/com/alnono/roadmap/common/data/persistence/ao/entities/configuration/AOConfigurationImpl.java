/*
 * Wraps an AOConfiguration in the AOIdentifiableImpl base and also keeps the same object in a
 * field typed as AOConfiguration.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.configuration;

import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

public class AOConfigurationImpl extends AOIdentifiableImpl {
    private final AOConfiguration data;

    public AOConfigurationImpl(AOConfiguration extendable) {
        super(extendable);
        // This is the same object handed to the superclass, held here under its specific type.
        data = extendable;
    }

    @Override
    protected IEntityPersistence persistence() {
        return null;
    }

}
